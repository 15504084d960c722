/*
 * Closes the sign-in dialog of the owning SignInView once its web view reports it is done.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

final class DismissSignInDialogListener implements View.OnClickListener {
	private SignInClickListener owner;
	DismissSignInDialogListener(SignInClickListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		owner.owner.dialog.dismiss();
	}
}
