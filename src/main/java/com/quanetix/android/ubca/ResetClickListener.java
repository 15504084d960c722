package com.quanetix.android.ubca;

import android.content.DialogInterface;

/**
 * An OnClickListener that dismisses the dialog and calls finishOrSync.
 */
 final class ResetClickListener implements DialogInterface.OnClickListener {

    // instance variables
    private UBActivity activity;

    // constructor
    ResetClickListener(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to a click event on the dialog.
     * 
     * @param dialog the dialog instant clicked by the user
     * @param whichButton the button clicked by the user
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The dialog is dismissed before finishOrSync runs, so it does not stay over whatever
        // comes next.
        dialog.dismiss();
        UBActivity.finishOrSync(activity);
    }
}
