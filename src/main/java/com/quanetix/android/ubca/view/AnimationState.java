/*
 * States the sliding drawer moves through while it is dragged, flung or animated.
 */
package com.quanetix.android.ubca.view;

enum AnimationState {
    ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING
}
