package com.quanetix.android.ubca.medline;

import android.view.View;

/**
 * Handler for clicking the forward button in the MedlineNavigatorView
 */
final class ForwardClickListener implements View.OnClickListener {

	private MedlineNavigatorView owner;
	
	ForwardClickListener(MedlineNavigatorView view) {
		owner = view;
	}
	
	@Override
	public void onClick(View view) {
		// Delegates to the owning view; the clicked view is ignored, so one listener can serve any
		// forward control.
		owner.goForward();
		
	}


}
