/*
 * Requests focus for the touched view on press and on release if it does not already have it. It
 * returns false so the touch still reaches the view.
 */
package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

final class WebFocusTouchListener implements View.OnTouchListener {
	
	/**
	 * Constructor
	 */
	WebFocusTouchListener(WebPanel webPanel) {
		super();
	}
	
	/**
	 * Handle touch
	 */
	@Override
	public final boolean onTouch(final View component, final MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!component.hasFocus()) {
					component.requestFocus();
				}
				break;
		}
		
		return false;  // not consumed
	}

}
