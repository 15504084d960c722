package com.quanetix.android.ubca.view;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import java.util.Timer;

final class SlideAnimationListener implements Animation.AnimationListener {
    final IndexPanel drawer;

    SlideAnimationListener(IndexPanel drawer) {
        this.drawer = drawer;
    }

    // this method is executed when animation finished.
    public final void onAnimationEnd(Animation animation) {
        // A closing panel is hidden only after the slide ends, so it stays visible while sliding
        // out.
        if (drawer.closing) {
            drawer.panel.setVisibility(View.GONE);
        }
        drawer.onPanelSettled();
        // When suppressed, the panel is made visible again right away, overriding the hide above.
        if (drawer.suppressed) {
            drawer.panel.setVisibility(View.VISIBLE);
            drawer.showOverlay();
            drawer.setArrowIn();
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    // this method is executed when animation started.
    public final void onAnimationStart(Animation animation) {
        // ANIMATING makes DragTouchListener ignore touches until a message with arg1 0 sets READY.
        synchronized (drawer.activity) {
            drawer.state = AnimationState.ANIMATING;
            if (drawer.closing) {
                drawer.hideOverlay();
                drawer.setArrowOut();
            }

            Message message = new Message();
            message.arg1 = 1; // disable index view
            drawer.handler.sendMessage(message);

            // re-enable the index view once the animation has had time to finish
            Timer timer = new Timer();
            // The delay never drops below 500 ms, e.g. a 200 ms slide re-enables after 500 ms.
            timer.schedule(new AnimationEndTimerTask(this), Math.max(drawer.animationDuration, 500));
        }
    }
}
