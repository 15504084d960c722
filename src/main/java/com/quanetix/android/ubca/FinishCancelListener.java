package com.quanetix.android.ubca;

import android.content.DialogInterface;

/**
 * An OnCancelListener for finishing the current UBActivity.
 */
 final class FinishCancelListener implements DialogInterface.OnCancelListener {

    private UBActivity activity;

    // constructor
    FinishCancelListener(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onCancel
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to cancel event by finishing the activity.
     * 
     * @param dialog the dialog cancelled
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with back, finishes the activity.
        activity.finish();
    }
}
