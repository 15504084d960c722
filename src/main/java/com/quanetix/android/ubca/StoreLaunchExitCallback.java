/*
 * Finishes the MainActivity held by its StoreLaunchCallback when the failure notice reports back,
 * whatever the message holds.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class StoreLaunchExitCallback implements Handler.Callback {

    private StoreLaunchCallback parent;

    StoreLaunchExitCallback(StoreLaunchCallback parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final boolean handleMessage(Message message) {
        this.parent.activity.finish();
        return false;
    }
}
