/*
 * Forwards each touch on its view to the owning controller's gesture detector, then returns false
 * so the view's own touch handling still runs.
 */
package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
	
	private GraspStudyController owner = null;
	
	/**
	 * Constructor
	 * @param container the controller
	 */
	GestureTouchListener(GraspStudyController container) {
		super();
		
		owner = container;
	}
	
	@Override
	public final boolean onTouch(final View component, final MotionEvent event) {
		owner.gestureDetector.onTouchEvent(event);
		
		return false;
	}

}
