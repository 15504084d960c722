/*
 * Closes the create-account dialog of the owning SignInView once its web view reports it is done.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

final class DismissCreateAccountListener implements View.OnClickListener {
	private CreateAccountClickListener owner;
	
	DismissCreateAccountListener(CreateAccountClickListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		owner.owner.dialog.dismiss();
	}
}
