/*
 * Timer task that, when the timer fires on its own background thread, sends a message with arg1 0
 * to the drawer's handler, which enables the index view again.
 */
package com.quanetix.android.ubca.view;

import android.os.Message;

import java.util.TimerTask;

final class AnimationEndTimerTask extends TimerTask {
    private SlideAnimationListener animationListener;

    AnimationEndTimerTask(SlideAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public final void run() {
        Message message = new Message();
        message.arg1 = 0; // enable index view again
        animationListener.drawer.handler.sendMessage(message);
    }
}
