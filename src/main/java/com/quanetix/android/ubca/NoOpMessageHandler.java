package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

/**
 * A placeholder message handler.
 */
 final class NoOpMessageHandler implements Handler.Callback {

    // constructor
    NoOpMessageHandler(UBActivity unused) {
        // a no-op constructor
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * A placeholder message handler.
     * 
     * @param msg the Message object to handle
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // placeholder only
        return false;
    }
}
