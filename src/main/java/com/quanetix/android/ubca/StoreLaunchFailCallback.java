/*
 * Handles store launch failures for a purchase started by ActionClickListener. It builds the same
 * reason texts as StoreLaunchCallback, but reaches the activity through the click listener and its
 * PreviewHandler. Once the notice closes, StoreLaunchFinishCallback finishes the activity.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class StoreLaunchFailCallback implements Handler.Callback {

    /**
     * Package-visible so StoreLaunchFinishCallback can follow clickListener.owner.activity.
     */
    final ActionClickListener clickListener;

    StoreLaunchFailCallback(ActionClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public final boolean handleMessage(Message message) {
        String message2 = null;
        int reason = message.arg1;

        // arg1 values 1 to 3 select a reason text. Anything else leaves message2 null, and no
        // notice appears.
        if (reason == 1) {
            message2 = this.clickListener.owner.activity
                    .getString(R.string.store_launch_fail)
                    + " "
                    + this.clickListener.owner.activity
                    .getString(R.string.store_launch_fail_reason_1);
        } else if (reason == 2) {
            message2 = this.clickListener.owner.activity
                    .getString(R.string.store_launch_fail)
                    + " "
                    + this.clickListener.owner.activity
                    .getString(R.string.store_launch_fail_reason_2);
        } else if (reason == 3) {
            message2 = this.clickListener.owner.activity
                    .getString(R.string.store_launch_fail)
                    + " "
                    + this.clickListener.owner.activity
                    .getString(R.string.store_launch_fail_reason_3);
        }

        if (message2 != null) {
            Handler handler = new Handler(new StoreLaunchFinishCallback(this));
            UBActivity.showNoticeDialog(this.clickListener.owner.activity,
                    message2, handler);
        }
        return false;
    }
}
