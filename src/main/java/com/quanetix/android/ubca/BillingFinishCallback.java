/*
 * Handler callback that closes the activity owned by the BillingResultCallback's runnable once a
 * billing notice reports back, whatever the message holds.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class BillingFinishCallback implements Handler.Callback {

    private BillingResultCallback parent;

    BillingFinishCallback(BillingResultCallback parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final boolean handleMessage(Message message) {
        this.parent.owner.activity.finish();
        return false;
    }
}
