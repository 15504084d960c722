/*
 * Click handler that calls the controller's updateCardView with all three flags false, the same
 * call a double tap makes.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class HideClickListener implements View.OnClickListener {

	private GraspStudyController owner = null;
	
	/**
	 * Constructor
	 */
	HideClickListener(GraspStudyController container) {
		super();
		
		owner = container;
	}
	
	@Override
	public final void onClick(final View component) {
		owner.updateCardView(false, false, false);
	}
	
}
