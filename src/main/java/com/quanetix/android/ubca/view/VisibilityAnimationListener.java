/*
 * Ties a view's visibility to an animation's lifetime. The target is made visible when the
 * animation starts and gone when it ends, so a fade-out leaves the view out of the layout.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {
	
	private View targetView = null;
	
	/**
	 * Constructor
	 */
	VisibilityAnimationListener(AnimatedHideClickListener animatedHideClickListener, View view) {
		super();
		
		targetView = view;
	}
	
	/**
	 * An animation has finished
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Without this, the faded view would draw again at full opacity once the animation ends.
		targetView.setVisibility(View.GONE);
	}
	
	/**
	 * Required method
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	/**
	 * Required method
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		targetView.setVisibility(View.VISIBLE);
	}

}
