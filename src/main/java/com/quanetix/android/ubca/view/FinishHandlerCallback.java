/*
 * Handler callback that finishes the drawer's activity on any message and returns false, so the
 * Handler's own handling also runs.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

final class FinishHandlerCallback implements Handler.Callback
{
    private IndexPanel drawer;

    FinishHandlerCallback(IndexPanel drawer) {
        this.drawer = drawer;
    }

    public final boolean handleMessage(Message message) {
        drawer.activity.finish();
        return false;
    }
}
