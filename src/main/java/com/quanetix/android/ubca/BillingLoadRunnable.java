/*
 * Starts the query for purchased in-app items. The result goes to a BillingResultCallback, which
 * reads this object's package-visible fields to decide what to forward to the stored handler.
 */
package com.quanetix.android.ubca;

import android.os.Handler;

import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.utility.AppSettings;

/**
 * Queries the purchased in-app items and reports the outcome to the given
 * handler.
 */
final class BillingLoadRunnable implements Runnable {

    final MainActivity activity;
    final AppSettings settings;
    final Handler handler;

    BillingLoadRunnable(MainActivity activity, AppSettings settings, Handler handler) {
        this.activity = activity;
        this.settings = settings;
        this.handler = handler;
    }

    @Override
    public final void run() {

        // The new Handler binds to the Looper of the thread running run, so that thread must have
        // one or construction throws.
        InAppBilling.queryPurchasedItems(activity, new Handler(new BillingResultCallback (this)));
    }
}
