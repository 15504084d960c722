/*
 * Runs on its own thread and sends the handler an empty message every 200 ms, until
 * MediaPlayerHelper.stop() sets playing to false.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;

/**Updates seek bar during playback.*/
final class ProgressPoller implements Runnable {

    private MediaSetupCallback parent;
    private Handler handler;

    ProgressPoller(MediaSetupCallback owner,
            Handler h) {
        this.parent  = owner;
        handler = h;
    }

    public final void run() {
        while (parent.owner.playing) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag is checked again after the sleep, so no update is sent once stop() has run
            // during it.
            if (parent.owner.playing) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
