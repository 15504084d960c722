package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler.Callback to initialize the app.
 */
 final class InitHandler implements Handler.Callback {

    private UBActivity activity;

    // constructor
    InitHandler(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Initialize the app.
     * 
     * @param msg the Message object to handle
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // The message content is ignored. Every message runs init.
        activity.init();
        return false;
    }
}
