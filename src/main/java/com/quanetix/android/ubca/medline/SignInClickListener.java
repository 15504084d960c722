/*
 * Opens the sign-in page in a SignInWebView when the sign-in button is tapped. It appears as a
 * centred dialog on tablets and as a full-size overlay on the SignInView otherwise, and the done
 * listener matches the mode by either dismissing the dialog or removing the last child view.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.SignInWebView;

final class SignInClickListener implements View.OnClickListener {
	final SignInView owner;
	private UBActivity activity;
	private String baseUrl;
	
	SignInClickListener(SignInView owner, UBActivity activity, String baseUrl) {
		this.owner = owner;
		this.activity = activity;
		this.baseUrl = baseUrl;
	}
	
	@Override
	public final void onClick(View v) {
		// Disabling both buttons keeps a second web flow from opening on top of this one.
		owner.createAccountButton.setEnabled(false);
		owner.signInButton.setEnabled(false);
		
		// Reset so that on phones the branch below and handleBack find no dialog.
		owner.dialog = null;
		if (activity.isTabletFlag())
			owner.dialog = new Dialog(activity, R.style.no_heading_dialog_style);
		owner.webView = new SignInWebView(activity, baseUrl + "apis/signin", owner.handler, 
				2);
		
		if (owner.dialog != null) {
			SignInView.showDialog(owner, activity, owner.webView.getLayout());
			
			owner.webView.setDoneListener(new DismissSignInDialogListener(this));
		} else {
			owner.addView(owner.webView.getLayout(), new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			owner.webView.setDoneListener(new RemoveLastViewListener(this));
		}
	}
}
