/*
 * Click handler that reveals the card by calling the controller's updateCardView with only the
 * first flag set.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class ShowClickListener implements View.OnClickListener {

	private GraspStudyController owner = null;
	
	/**
	 * Constructor
	 */
	ShowClickListener(GraspStudyController container) {
		super();
		
		owner = container;
	}
	
	@Override
	public final void onClick(final View component) {
		owner.updateCardView(true, false, false);
	}
	
}
