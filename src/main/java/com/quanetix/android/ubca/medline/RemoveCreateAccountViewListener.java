/*
 * Ends the phone-layout create-account flow. It removes the overlay that the click listener added
 * last, re-enables both buttons and drops the web view so handleBack no longer uses it.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

final class RemoveCreateAccountViewListener implements View.OnClickListener {
	private CreateAccountClickListener owner;
	RemoveCreateAccountViewListener(CreateAccountClickListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		owner.owner.removeViewAt(owner.owner.getChildCount() - 1);
		owner.owner.createAccountButton.setEnabled(true);
		owner.owner.signInButton.setEnabled(true);
		owner.owner.webView = null;
	}
}
