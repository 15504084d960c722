package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * An OnClickListener for alert dialogs.
 */
 final class ClickFinishListener implements DialogInterface.OnClickListener {

    private Handler handler; // if not null, sendEmptyMessage
    private boolean finishOnClick;
    private Activity activity;

    // constructor
    ClickFinishListener(Handler h, boolean finc, Activity act) {
        handler = h;
        finishOnClick = finc;
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Handle click event. Optionally finish the Activity.
     * 
     * @param dialog the dialog clicked
     * @param whichButton the button clicked
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // if there is a handler, call it
        if (handler != null) {
            // The handler is notified before any finish, the same order as in
            // CancelFinishListener.
            handler.sendEmptyMessage(0);
        }

        // if requested, also finish the activity
        if (finishOnClick) {
            // activity must be non-null when finishOnClick is true.
            activity.finish();
        }
    }
}
