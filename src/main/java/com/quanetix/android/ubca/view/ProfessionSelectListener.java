/*
 * Reacts to a profession choice in the registration view. When the chosen entry has a second
 * attribute, that attribute keys a new specialty adapter. The specialty row is then titled after
 * the profession, shown, and scrolled into view. Otherwise the row is hidden. Either way the form
 * is revalidated.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.ListEntry;
import com.quanetix.android.ubca.adapter.ProfessionListModel;

final class ProfessionSelectListener implements AdapterView.OnItemSelectedListener {
	private UBActivity activity;
	final SyncRegisterView registrationView;
	
	/**
	 * This is the event handler when the user taps on a profession spinner.  It fills the specialty
	 * spinner if the profession has additional attributes.  It displays the specialty spinner 
	 * appropriately.
	 */
	ProfessionSelectListener(SyncRegisterView registrationView, UBActivity activity) {
		this.registrationView = registrationView;
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		
		ProfessionListModel model = (ProfessionListModel)registrationView.professionSpinner.getAdapter();
		ListEntry entry = (ListEntry)model.getItem(pos);
		// An entry with two or more attributes has specialties, and attribute 1 names their list.
		// An entry with a single attribute takes the else branch.
		if (entry.getAttributeCount() > 1) {
			TextView tv = (TextView)view;
			String text = (String)tv.getText();
			String id2 = entry.getAttribute(1);
			String title = text + " " + activity.getString(R.string.specialty_text);
			registrationView.specialtyLabel.setText(title);		
			registrationView.specialtySpinner.setPrompt(title);
			registrationView.specialtySpinner.setAdapter(new ProfessionListModel(activity, id2));
			// A new specialty listener is attached whenever the adapter is replaced, so picking a
			// specialty also revalidates the form.
			registrationView.specialtySpinner.setOnItemSelectedListener(new SpecialtySelectListener(this));
			registrationView.specialtyLayout.setVisibility(View.VISIBLE);
			registrationView.scrollView.scrollBy(0, 100);
		} else {
			// INVISIBLE keeps the row's space. Refresh then ignores the specialty spinner, because
			// it checks that this layout is not VISIBLE.
			registrationView.specialtyLayout.setVisibility(View.INVISIBLE);
		}
		registrationView.refresh(null);
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
	}

}
