/*
 * Shows centred create-account and sign-in buttons and hosts the web flow each one starts, either
 * in a dialog on tablets or as an overlay child on phones. Its package-private fields hold the
 * state that the click and done listeners share: the active web view, the dialog and both buttons.
 * The handler given to each SignInWebView wraps JsonResponseHandler, and handleBack lets the
 * activity unwind the flow one step per back press.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.SignInWebView;

// View that allows user creation / sign in

public final class SignInView extends RelativeLayout {
	UBActivity activity = null;
	Handler callbackHandler = null;
	/**
	 * The open web flow, or null when none is shown; handleBack routes back presses to it first.
	 */
	SignInWebView webView = null;
	/**
	 * Set by the click listeners: a new Dialog on tablets, null on phones.
	 */
	Dialog dialog = null;
	Handler handler = new Handler(new JsonResponseHandler(this));
	Button createAccountButton;
	Button signInButton;
	
	public SignInView(UBActivity context, Handler callback) {
		super(context);
		setBackgroundResource(R.drawable.bg_medline_search_repeat);
		activity = context;
		callbackHandler = callback;
		
		// Inflate button layout:
		LinearLayout buttonLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.medl_sign_in_ll, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(buttonLayout, lp);
		
		String baseUrl = AppSettings.getInstance(context).getBaseUrl(context);
		createAccountButton = (Button) buttonLayout.findViewById(R.id.create_free_account_b);
		createAccountButton.setOnClickListener(new CreateAccountClickListener(this, context, baseUrl));
		signInButton = (Button) buttonLayout.findViewById(R.id.sign_in_b);
		signInButton.setOnClickListener(new SignInClickListener(this, context, baseUrl));
	}

	// Shows the given content in the owner's dialog, sized to the screen
	static void showDialog(SignInView owner, UBActivity activity, View content) {
		// The title feature must be requested before setContentView, or the window rejects the
		// request.
		owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		owner.dialog.setContentView(content);
		owner.dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wlmp = owner.dialog.getWindow().getAttributes();
		DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
		// Each side is three inches at the screen density, but at least 40 pixels short of the
		// screen, e.g. 160 dpi on 1280 by 800 gives min(480, 1240) = 480 and min(480, 760) = 480.
		wlmp.width = Math.min(3 * dm.densityDpi, dm.widthPixels - 40);
		wlmp.height = Math.min(3 * dm.densityDpi, dm.heightPixels - 40);
		wlmp.gravity = Gravity.CENTER;
		wlmp.dimAmount = .5f;
		wlmp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		wlmp.dimAmount = .7f;
		owner.dialog.getWindow().setAttributes(wlmp);
		owner.dialog.show();
		owner.dialog.setOnDismissListener(new DismissEnableListener(owner));
	}

	public final boolean handleBack() {
		boolean retVal = true;
		// Back first steps back in the web view history, then closes a showing dialog, then
		// removes the phone overlay, since child 0 is the button layout. A false result means
		// nothing was consumed, so the caller can handle back itself.
		if (webView != null && webView.canGoBack())
			webView.goBack();
		else {
			// If the dialog is visible, close it:
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			else if (getChildCount() > 1) {
				removeViewAt(getChildCount() - 1);
				createAccountButton.setEnabled(true);
				signInButton.setEnabled(true);
				webView = null;
			} else
				retVal = false;
		}
		
		return retVal;
	}
}
