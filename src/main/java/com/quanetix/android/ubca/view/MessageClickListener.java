package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

/**Sends an empty message to a handler when clicked.*/
final class MessageClickListener implements View.OnClickListener {

    private Handler handler;

    MessageClickListener(@SuppressWarnings("unused") IndexNodeView container,Handler handler) {
        this.handler = handler;
    }

    public final void onClick(View v) {
        // A null handler makes the click do nothing; the message has what 0 and no data.
        if (handler != null) handler.sendEmptyMessage(0);
    }
}
