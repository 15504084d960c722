/*
 * Feeds every touch on its view into the owning controller's gesture detector without consuming
 * the event.
 */
package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

final class DetectorTouchListener implements View.OnTouchListener {
	
	private GraspStudyController owner = null;
	
	/**
	 * Constructor
	 * @param container the controller
	 */
	DetectorTouchListener(GraspStudyController container) {
		super();
		
		owner = container;
	}
	
	/**
	 * Handle touch event
	 */
	@Override
	public final boolean onTouch(final View component, final MotionEvent event) {
		owner.gestureDetector.onTouchEvent(event);
		
		// Returning false lets the view still run its own touch handling, such as clicks.
		return false;
	}

}
