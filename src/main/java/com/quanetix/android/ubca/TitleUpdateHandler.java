/*
 * Sets the record title from the String in msg.obj, first closing the glimpse dialog if it is
 * showing; a null title is passed on unchanged.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class TitleUpdateHandler implements Handler.Callback {

    private IndexAndRecActivity activity;

    TitleUpdateHandler(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (activity.glimpseDialog != null && activity.glimpseDialog.isShowing()) {
            activity.glimpseDialog.dismiss();
        }
        String title = (String) msg.obj;
        activity.setRecordTitle(title);
        return false;
    }
}
