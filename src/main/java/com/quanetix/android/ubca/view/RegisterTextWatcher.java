/*
 * Re-runs the registration view's validation after each change to the first name, last name or
 * e-mail field. This updates the error text and the register button's state and label.
 */
package com.quanetix.android.ubca.view;

import android.text.Editable;
import android.text.TextWatcher;

final class RegisterTextWatcher implements TextWatcher {

	private SyncRegisterView registrationView;
	
	RegisterTextWatcher(SyncRegisterView registrationView) {
		this.registrationView = registrationView;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int add) {
	}
	@Override
	/**
	 * Enables or disables the register button.
	 */
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		registrationView.refresh(null);
	}
}
