/*
 * Posts a FlipAnimationStarter for the finished flip onto that flip's container when the animation
 * ends; repeat and start events do nothing.
 */
package com.quanetix.android.ubca.utility;

import android.view.animation.Animation;

final class FlipAnimationListener implements Animation.AnimationListener {
    private FlipAnimation flip;

    FlipAnimationListener(FlipAnimation fa) {
        flip = fa;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Posting queues the starter on the container instead of running it inside this callback.
        flip.container.post(new FlipAnimationStarter(flip));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
