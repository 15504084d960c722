package com.quanetix.android.ubca;

import android.content.DialogInterface;

/**
 * An OnClickListener that only dismisses the dialog.
 */
final class DismissOnlyClickListener implements DialogInterface.OnClickListener {

    // constructor
    DismissOnlyClickListener(UBActivity act) {
        // a no-op constructor
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to a click event by dismissing the dialog.
     * 
     * @param dialog the dialog instant clicked by the user
     * @param whichButton the button clicked by the user
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The activity argument to the constructor is not kept.
        dialog.dismiss();
    }
}
