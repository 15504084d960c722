package com.quanetix.android.ubca;

import android.view.View;

/**
 * An OnClickListener for dismissing the current dialog.
 */
 final class DialogDismissClickListener implements View.OnClickListener {

    private UBActivity activity;

    // constructor
    DialogDismissClickListener(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to click event. Dismiss the dialog.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {
        // Assumes the activity's currentDialog is set while this listener is in use.
        activity.currentDialog.dismiss();
    }
}
