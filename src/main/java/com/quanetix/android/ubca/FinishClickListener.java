package com.quanetix.android.ubca;

import android.content.DialogInterface;

/**
 * An OnClickListener for finishing the current UBActivity.
 */
final class FinishClickListener implements DialogInterface.OnClickListener {

    private UBActivity activity;

    // constructor
    FinishClickListener(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to click event by finishing the activity.
     * 
     * @param dialog the dialog clicked
     * @param which the button clicked
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button finishes the activity.
        activity.finish();
    }
}
