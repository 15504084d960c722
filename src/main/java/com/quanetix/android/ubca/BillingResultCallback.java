/*
 * Turns the outcome of the purchased-items query into a message for the handler held by the
 * BillingLoadRunnable, or shows a notice that finishes the activity.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class BillingResultCallback implements Handler.Callback {
    final BillingLoadRunnable owner;

    BillingResultCallback (BillingLoadRunnable owner){
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // what 0 means nothing was found and 1 means the query failed; any other value carries the
        // notice text in obj.
        boolean empty = message.what == 0;
        boolean error = message.what == 1;
        if (empty) {
            // With preview status 2 an empty result is forwarded as what 3, with any other status
            // as what 1.
            if (owner.settings.getPreviewStatus() == 2)
                owner.handler.sendEmptyMessage(3);
            else
                owner.handler.sendEmptyMessage(1);
        } else if (error) {
            owner.handler.sendEmptyMessage(2);
        } else {
            String result = (String) message.obj;
            Handler handler = new Handler(new BillingFinishCallback(this));
            UBActivity.showNoticeDialog(owner.activity, result, handler);
        }
        return false;
    }
}
