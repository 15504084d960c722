/*
 * Stand-in for GCMBroadcastReceiver of the old Google Cloud Messaging client library
 * (com.google.android.gcm, gcm.jar), which can't be had here. Only what the app's manifest needs.
 * Like the library, it takes the push host's registration and message broadcasts to the package
 * and hands each intent to the app's service, <package>.GCMIntentService, whose
 * GCMBaseIntentService dispatches it.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
