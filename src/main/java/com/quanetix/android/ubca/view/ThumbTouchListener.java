package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the ThumbLayout that runs the thumb animation on a
 * press, but only while the ThumbLayout is enabled.
 */
final class ThumbTouchListener implements View.OnTouchListener {
	
	/** The ThumbLayout that is listening to this motion event. */
	private ThumbLayout thumbLayout;

	ThumbTouchListener(ThumbLayout layout) {
		thumbLayout = layout;
	}

	/**
	 * Only ACTION_DOWN while the panel is open starts the animation; every other event returns
	 * false so other handlers still see it.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		
		// isOpen flips in ThumbAnimationListener.onAnimationEnd, so a touch on the background
		// closes an open panel and does nothing to a closed one.
		if(event.getAction() == MotionEvent.ACTION_DOWN && thumbLayout.isOpen) {
			ThumbLayout.slidePanel(thumbLayout);
			handled = true;
		}		
		return handled;
	}
}
