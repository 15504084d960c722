package com.quanetix.android.ubca.view;

import android.view.animation.Animation;

/**
 * Class that listens for animation changes, so we can then correctly
 * set the open or closed state of the current ThumbLayout.
 */
final class ThumbAnimationListener implements Animation.AnimationListener {
		
	/** The ThumbLayout that is listening for animations. */
	private ThumbLayout thumbLayout;

	ThumbAnimationListener(ThumbLayout layout) {
		thumbLayout = layout;
	}

	/**
	 * Each completed animation toggles isOpen, so the layout alternates between its two states
	 * with every run.
	 */
	public final void onAnimationEnd(Animation animation) {
		thumbLayout.layoutLocked = false;
		thumbLayout.isOpen = !thumbLayout.isOpen;
	}

	public final void onAnimationRepeat(Animation animation) {
		;
	}

	/**
	 * layoutLocked stays true from start until end; a cancelled animation that never reaches
	 * onAnimationEnd leaves it set.
	 */
	public final void onAnimationStart(Animation animation) {
		thumbLayout.layoutLocked = true;
	}

}
