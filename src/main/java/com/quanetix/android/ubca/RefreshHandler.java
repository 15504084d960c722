/*
 * Rebuilds the activity's options menu on any message, ignoring the message's contents.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler implements Handler.Callback {

    private IndexAndRecActivity activity;

    RefreshHandler(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.refreshOptionsMenu();
        return false;
    }
}
