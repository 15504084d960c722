/*
 * Sends a registration on a background thread when the register button is tapped. It passes the
 * typed names, the e-mail and the selected profession and specialty codes, along with a handler
 * wrapping RegisterResultCallback. It then shows the progress overlay and disables the form until
 * the result arrives.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.ListEntry;
import com.quanetix.android.ubca.sync.LoginTask;

final class RegisterClickListener implements View.OnClickListener {
	
	final Handler handler;
	final SyncRegisterView registrationView;
	
	private UBActivity activity;
	
	private String serverUrl;
	
	RegisterClickListener(SyncRegisterView registrationView, final Handler handler, UBActivity activity, String serverUrl) {
		this.registrationView = registrationView;
		this.handler = handler;
		this.activity = activity;
		this.serverUrl = serverUrl;
	}
	@Override
	public void onClick(View view) {
		if (handler != null) {
			String profCode = null;
			String specCode = null;
			// Position 0 counts as no choice, so the code stays null. For any later position the
			// code is the entry's attribute 0.
			if (registrationView.professionSpinner.getSelectedItemPosition() > 0) {
				ListEntry entry = (ListEntry)registrationView.professionSpinner.getSelectedItem();
				if (entry != null)
					profCode = entry.getAttribute(0);
			}
			// The specialty spinner follows the same rule: position 0 leaves specCode null.
			if (registrationView.specialtySpinner.getSelectedItemPosition() > 0) {
				ListEntry entry = (ListEntry)registrationView.specialtySpinner.getSelectedItem();
				if (entry != null)
					specCode = entry.getAttribute(0);
			}
			
			// This LoginTask constructor takes first name, last name, e-mail and the two codes in
			// place of a username and password.
			LoginTask loginTask = new LoginTask(activity, serverUrl, registrationView.firstNameField.getText().toString(),
					registrationView.lastNameField.getText().toString(), registrationView.emailField.getText().toString(), 
					profCode, specCode, new Handler(new RegisterResultCallback(this)));
			new Thread(loginTask).start();
			registrationView.progressLayout.setVisibility(View.VISIBLE);
			// Disables the scroll view's first child, the content holding the fields.
			// RegisterResultCallback re-enables it when a warning comes back.
			UBActivity.setViewGroupEnabled((ViewGroup)registrationView.scrollView.getChildAt(0), false);
		}
		
	}
}
