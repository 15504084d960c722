/*
 * Moves the index panel's selection to the page number in msg.arg1; nothing happens while the
 * panel is null.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class PageIndexHandler implements Handler.Callback {

    private IndexAndRecActivity activity;

    PageIndexHandler(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (activity.indexPanel != null) {
            activity.indexPanel.setGraspSelection(msg.arg1);
        }
        return false;
    }
}
