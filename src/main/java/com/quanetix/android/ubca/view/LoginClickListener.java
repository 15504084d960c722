/*
 * Starts a login on a background thread when the OK button is tapped, passing the typed username
 * and password plus a handler wrapping LoginResultCallback. It then shows the progress overlay and
 * disables the dialog until that callback runs.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.sync.LoginTask;

final class LoginClickListener implements View.OnClickListener {
	
	final Handler handler;
	final LoginView loginView;
	private UBActivity activity;
	private String serverUrl;
	private boolean isOptional;
	
	LoginClickListener(LoginView loginView, final Handler handler, UBActivity activity, String serverUrl, boolean isOptional) {
		this.loginView = loginView;
		this.handler = handler;
		this.activity = activity;
		this.serverUrl = serverUrl;
		this.isOptional = isOptional;
	}
	
	@Override
	public void onClick(View view) {
		// With a null auth handler the tap is ignored, because LoginResultCallback forwards
		// successful results to this handler.
		if (handler != null) {
			LoginTask loginTask = new LoginTask(activity, serverUrl, loginView.usernameField.getText().toString(),
					loginView.passwordField.getText().toString(), isOptional, new Handler(new LoginResultCallback(this)));
			new Thread(loginTask).start();
			loginView.progressLayout.setVisibility(View.VISIBLE);
			UBActivity.setViewGroupEnabled(loginView.dialogLayout, false);
		}
		
	}

}
