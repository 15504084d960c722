package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that does nothing except consume every event.
 */
final class ConsumeTouchListener implements View.OnTouchListener {

	/**
	 * The layout argument is ignored; this listener keeps no state.
	 */
	ConsumeTouchListener(ThumbLayout layout) { ; }

	/**
	 * Consuming every event stops touches from reaching the views underneath.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		
		// Returning true marks the event as consumed.

		return true;
	}

}
