/*
 * Turns a store launch failure reason from arg1 into a notice for MainActivity. Reasons 1, 2 and 3
 * each join the shared failure text and a reason text with a space; any other value shows nothing.
 * Closing the notice finishes the activity through StoreLaunchExitCallback.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class StoreLaunchCallback implements Handler.Callback {

    final MainActivity activity;

    StoreLaunchCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        String message2 = null;
        int reason = message.arg1;
        // For example, arg1 2 gives store_launch_fail, a space, then store_launch_fail_reason_2.
        if (reason == 1) {
            message2 = this.activity
                    .getString(R.string.store_launch_fail)
                    + " "
                    + this.activity
                    .getString(R.string.store_launch_fail_reason_1);
        } else if (reason == 2) {
            message2 = this.activity
                    .getString(R.string.store_launch_fail)
                    + " "
                    + this.activity
                    .getString(R.string.store_launch_fail_reason_2);
        } else if (reason == 3) {
            message2 = this.activity
                    .getString(R.string.store_launch_fail)
                    + " "
                    + this.activity
                    .getString(R.string.store_launch_fail_reason_3);
        }
        // Only a known reason shows the notice; an unknown one such as 0 leaves the activity
        // running.
        if (message2 != null) {
            Handler handler = new Handler(new StoreLaunchExitCallback(
                    StoreLaunchCallback.this));
            UBActivity.showNoticeDialog(this.activity, message2, handler);
        }
        return false;
    }
}
