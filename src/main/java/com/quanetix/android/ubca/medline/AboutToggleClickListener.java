/*
 * Handles the About button: if the search view is not already showing its About screen, it flips
 * from the view flipper to the about view, sets the shared aboutVisible flag, and hides the soft
 * keyboard.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.FlipAnimation;

final class AboutToggleClickListener implements View.OnClickListener {

	private MedlineSearchView medlineView;
	private UBActivity activity;

	AboutToggleClickListener(MedlineSearchView medlineView, UBActivity activity) {
		this.medlineView = medlineView;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This only acts while the About screen is hidden, so a click while it is already shown
		// does nothing.
		if (!medlineView.aboutVisible) {
			//Switch to About View
			FlipAnimation animation = new FlipAnimation(medlineView, medlineView.viewFlipper, medlineView.aboutView, null, null, null, null);
			animation.startFlip();
			medlineView.startAnimation(animation);
			medlineView.aboutVisible = true;
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(medlineView.getWindowToken(), 0);
			}
		}		
	}
	
}
