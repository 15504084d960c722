/*
 * Sends an empty message with what 0 to its handler when run. The MainActivity argument is not
 * kept.
 */
package com.quanetix.android.ubca;

import android.os.Handler;

final class SendEmptyRunnable implements Runnable {

    private Handler handler;

    SendEmptyRunnable(MainActivity owner, Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.sendEmptyMessage(0);
    }
}
