package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that starts the thumb animation on every press, whatever the open state of the
 * ThumbLayout.
 */
final class ThumbDownListener implements View.OnTouchListener {
	
	/** The ThumbLayout that is listening to this motion event. */
	private ThumbLayout thumbLayout;

	/**
	 * Constructor that saves the ThumbLayout.
	 * 
	 * @param layout the ThumbLayout that is listening for movements
	 */
	ThumbDownListener(ThumbLayout layout) {
		thumbLayout = layout;
	}

	/**
	 * User has touched the ThumbLayout, so do the animation.
	 * 
	 * @param v the View that was touched
	 * @param event the MotionEvent that initiated the touch
	 * 
	 * @return true if we handled the event, else false
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		
		// Only ACTION_DOWN is consumed; move and up events return false and pass on to other
		// handlers.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			ThumbLayout.slidePanel(thumbLayout);
			handled = true;
		}		
		return handled;
	}

}
