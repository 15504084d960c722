package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * An OnCancelListener for alert dialogs.
 */
 final class CancelFinishListener implements DialogInterface.OnCancelListener {

    private Handler handler; // if not null, sendEmptyMessage
    private boolean finishOnCancel;
    private Activity activity;

    // constructor
    CancelFinishListener(Handler h, boolean finc, Activity act) {
        handler = h;
        finishOnCancel = finc;
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onCancel
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Handle cancel event. Optionally finish the Activity.
     * 
     * @param dialog the dialog cancelled
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // if there is a handler, call it
        if (handler != null) {
            // The handler is notified before the activity is finished.
            handler.sendEmptyMessage(0);
        }

        // if requested, also finish the activity
        if (finishOnCancel) {
            // activity must be non-null when finishOnCancel is true. It is not used otherwise.
            activity.finish();
        }
    }
}
