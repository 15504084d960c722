/*
 * Opens the create-account page in a SignInWebView when its button is tapped. On tablets it shows
 * in a dialog, and otherwise as a full-size overlay child of the SignInView, with a done listener
 * matched to that mode.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.SignInWebView;

final class CreateAccountClickListener implements View.OnClickListener {
	final SignInView owner;
	private UBActivity activity;
	private String baseUrl;
	
	CreateAccountClickListener(SignInView owner, UBActivity activity, String baseUrl) {
		this.owner = owner;
		this.activity = activity;
		this.baseUrl = baseUrl;
	}
	
	@Override
	public final void onClick(View v) {
		// Both buttons are disabled so a second web flow cannot be started on top of this one.
		owner.createAccountButton.setEnabled(false);
		owner.signInButton.setEnabled(false);
		
		// Reset so that on phones the branch below and handleBack find no dialog.
		owner.dialog = null;
		if (activity.isTabletFlag())
			owner.dialog = new Dialog(activity, R.style.no_heading_dialog_style);
		owner.webView = new SignInWebView(activity, baseUrl + "apis/create-account", owner.handler, 
				1);
		
		if (owner.dialog != null) {
			SignInView.showDialog(owner, activity, owner.webView.getLayout());
			
			owner.webView.setDoneListener(new DismissCreateAccountListener(this));
		} else {
			owner.addView(owner.webView.getLayout(), new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			owner.webView.setDoneListener(new RemoveCreateAccountViewListener(this));
		}
	}
}
