/*
 * Turns drags and flings on the drawer into tracking positions and fling animations. Scroll
 * distances accumulate into offsetX or offsetY and pass through drawer.clamp with the panel's
 * travel range. The result is written to trackX and trackY for redrawing. A fling records the
 * velocity along the drawer's axis and posts the animation runner. DragTouchListener can preset
 * the offsets through setOffset before the first scroll.
 */
package com.quanetix.android.ubca.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SlideGestureListener implements GestureDetector.OnGestureListener {
    private IndexPanel drawer;
    private float offsetX;
    private float offsetY;

    SlideGestureListener(IndexPanel drawer) {
        this.drawer = drawer;
    }

    public final void setOffset(int gestureX, int gestureY) {
        offsetX = gestureX;
        offsetY = gestureY;
    }

    /**
     * Each new gesture restarts the offsets at 0 and lets the drawer prepare to open.
     */
    public final boolean onDown(MotionEvent motionevent) {
        offsetX = 0.0F;
        offsetY = 0.0F;
        drawer.prepareOpen();
        return true;
    }

    // this method is executed when user flings the panel in
    // any direction. stores velocity on Y or X (depending on panel alignement)
    // and starts the slide animation
    public final boolean onFling(MotionEvent d1, MotionEvent d2, float velocityX, float velocityY) {
        drawer.state = AnimationState.FLYING;
        // Velocity along the drawer's axis; its sign later decides whether SlideAnimationRunner
        // opens or closes the panel.
        drawer.flingOffset = drawer.orientation != 1 ? velocityX : velocityY;
        drawer.post(drawer.animateRunnable);
        return true;
    }

    public final void onLongPress(MotionEvent motionevent) {
    }

    // this method chages X and Y of index view when panel is dragged
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
        float gestureX = 0.0F;
        float gestureY = 0.0F;

        drawer.state = AnimationState.TRACKING;
        // orientation 1 is vertical
        if (drawer.orientation == 1) {
            // The scroll distance is the previous position minus the current one, so subtracting
            // it adds the finger's movement. The sum is passed to clamp with -panelHeight to 0 for
            // top gravity, and 0 to panelHeight otherwise.
            offsetY -= y;
            if (drawer.gravity == SlideEdge.top.ordinal()) {
                gestureY = drawer.clamp(offsetY, -drawer.panelHeight, 0);
            } else {
                gestureY = drawer.clamp(offsetY, 0, drawer.panelHeight);
            }
        } else {
            offsetX -= x;
            if (drawer.gravity == SlideEdge.left.ordinal()) {
                gestureX = drawer.clamp(offsetX, -drawer.panelWidth, 0);
            } else {
                gestureX = drawer.clamp(offsetX, 0, drawer.panelWidth);
            }
        }

        // Only a changed position is stored and invalidates the drawer, so it redraws only when
        // the panel moves.
        if (gestureX != drawer.trackX || gestureY != drawer.trackY) {
            drawer.trackX = gestureX;
            drawer.trackY = gestureY;
            drawer.invalidate();
        }
        return true;
    }

    public final void onShowPress(MotionEvent motionevent) {
    }

    /**
     * Single taps are reported as not handled.
     */
    public final boolean onSingleTapUp(MotionEvent motionevent) {
        return false;
    }
}
