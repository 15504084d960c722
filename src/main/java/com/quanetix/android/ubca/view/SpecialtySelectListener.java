package com.quanetix.android.ubca.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Revalidates the form whenever a specialty is picked.
 */
final class SpecialtySelectListener implements AdapterView.OnItemSelectedListener {
	
	private ProfessionSelectListener professionListener;


	/**
	 * This is the event handler when the user taps on a specialty spinner.  It revalidates the
	 * registration view.
	 */
	SpecialtySelectListener(ProfessionSelectListener professionListener) {
		this.professionListener = professionListener;
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		// Reaches the form through the profession listener that created this listener.
		professionListener.registrationView.refresh(null);
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
