/*
 * Routes a message to MainActivity. what 2 reports an in-app error and shows obj as a notice if
 * present. Any other value shows the activation dialog.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class MainActivityCallback implements Handler.Callback {

    private MainActivity activity;

    MainActivityCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what == 2) {
            this.activity.onInAppError();
            // The notice is shown only for a non-null obj, and it gets no handler.
            if (message.obj != null) {
                UBActivity.showNoticeDialog(this.activity, (String) message.obj, null);
            }
        } else {
            MainActivity.showActivationDialog(MainActivityCallback.this.activity, MainActivityCallback.this.activity);
        }
        return false;
    }
}
