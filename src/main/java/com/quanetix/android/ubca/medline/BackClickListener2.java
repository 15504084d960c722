package com.quanetix.android.ubca.medline;

import android.view.View;

/**
 * Handler for clicking the back button in the MedlineNavigatorView
 */
final class BackClickListener2 implements View.OnClickListener {
	
	private MedlineNavigatorView owner;
	
	BackClickListener2(MedlineNavigatorView view) {
		owner = view;
	}
	
	@Override
	public void onClick(View view) {
		// Delegates to the owning view; the clicked view is ignored, so one listener can serve any
		// back control.
		owner.goBack();
		
	}


}
