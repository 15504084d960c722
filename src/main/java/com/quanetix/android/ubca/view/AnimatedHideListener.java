/*
 * Finishes the animated hide. When the flashcard's slide-and-fade set ends, it calls
 * updateCardView(false, true, true) on the controller, reached through the click listener that
 * started the animation.
 */
package com.quanetix.android.ubca.view;

import android.view.animation.Animation;

final class AnimatedHideListener implements Animation.AnimationListener {

	private AnimatedHideClickListener clickListener = null;
	
	/**
	 * Constructor
	 */
	AnimatedHideListener(AnimatedHideClickListener hideClickListener) {
		super();
		
		clickListener = hideClickListener;
	}
	
	/**
	 * An animation has finished
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Same call as the no-animation path in AnimatedHideClickListener, so both paths end in
		// the same state.
		clickListener.owner.updateCardView(false, true, true);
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
	public final void onAnimationStart(Animation animation) {}
	
}
