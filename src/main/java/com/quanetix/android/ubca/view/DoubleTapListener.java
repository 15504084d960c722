package com.quanetix.android.ubca.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double-tap callbacks for the controller's gesture detector. A double tap refreshes the card view
 * with updateCardView(false, false, false). Every callback returns false, so no event is reported
 * as consumed.
 */
final class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
		
	private GraspStudyController owner = null;
	
	/**
	 * Constructor
	 */
	DoubleTapListener(GraspStudyController container) {
		super();
		
		owner = container;
	}
	
	@Override
	public final boolean onDoubleTap(final MotionEvent event) {
    	owner.updateCardView(false, false, false);
    	
		return false;  // not consumed
	}
	
	@Override
	public final boolean onDoubleTapEvent(final MotionEvent event) {
		return false;  // not consumed
	}
	
	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent event) {
		return false;  // not consumed
	}
	
}
