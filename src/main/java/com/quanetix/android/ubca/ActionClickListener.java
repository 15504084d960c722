package com.quanetix.android.ubca;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.billing.InAppBilling;

/**
 * An OnClickListener for the in-app purchase buttons created in MainActivity.
 * Pressing one of these buttons starts the purchase of its action.
 */
final class ActionClickListener implements View.OnClickListener {

    final PreviewHandler owner;
    private InAppAction action;

    ActionClickListener(PreviewHandler owner, InAppAction action) {
        super();
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // Any store launch failure is reported through StoreLaunchFailCallback on this thread's
        // looper.
        InAppBilling.startPurchase(this.owner.activity, this.action, new Handler(new StoreLaunchFailCallback(this)));
    }
}
