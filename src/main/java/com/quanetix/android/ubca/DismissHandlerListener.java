package com.quanetix.android.ubca;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * An OnDismissListener for a handler.
 */
 final class DismissHandlerListener implements DialogInterface.OnDismissListener {

    private Handler handler;

    // constructor
    DismissHandlerListener(Handler h) {
        handler = h;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onDismiss
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Handle dismiss event.
     * 
     * @param dialog the dialog that was dismissed
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // notify the handler
        handler.sendEmptyMessage(0);
    }
}
