/*
 * Runs at the midpoint of a flip. It hides the front view, shows and focuses the back view, then
 * starts the second half of the rotation on the same container.
 */
package com.quanetix.android.ubca.utility;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Used by FlipAnimation halfway through a flip: swaps the front view for the
 * back view and starts the second half of the rotation.
 */
final class FlipAnimationStarter implements Runnable {
    
    private FlipAnimation owner;
    
    FlipAnimationStarter(FlipAnimation owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.front.setVisibility(View.GONE); 
        this.owner.back.setVisibility(View.VISIBLE);
        this.owner.back.requestFocus();

        // The second half turns from 90 to 180 degrees over 200 ms with deceleration. Fill-after
        // keeps the container at its final angle.
        FlipAnimation rotation = new FlipAnimation(90, 180, this.owner.container, this.owner.front, this.owner.back, null, null, null, null);
        rotation.setDuration(200);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        this.owner.container.startAnimation(rotation);
    }
}
