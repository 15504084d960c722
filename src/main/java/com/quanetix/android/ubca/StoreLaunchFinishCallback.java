/*
 * Finishes the activity reached through the StoreLaunchFailCallback, its click listener and
 * PreviewHandler, once the failure notice reports back on any message.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class StoreLaunchFinishCallback implements Handler.Callback {

    private StoreLaunchFailCallback parent;

    StoreLaunchFinishCallback(StoreLaunchFailCallback parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final boolean handleMessage(Message message) {
        this.parent.clickListener.owner.activity.finish();
        return false;
    }
}
