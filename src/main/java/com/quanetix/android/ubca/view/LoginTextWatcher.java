/*
 * Re-validates the login view after every change to the username or password field, so the OK
 * button stays enabled only while both fields hold text.
 */
package com.quanetix.android.ubca.view;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginTextWatcher implements TextWatcher {

	private LoginView loginView;
	
	LoginTextWatcher(LoginView loginView) {
		this.loginView = loginView;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int add) {
	}
	
	@Override
	/**
	 * Enables or disables the OK button.
	 */
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		loginView.refresh(null);
	}

}
