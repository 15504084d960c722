/*
 * Controls a web view's loading display and its link taps. The progress layout is shown when a
 * page starts and hidden when it finishes, and the web view is made visible at that point. Taps go
 * through RecordViewClient.handleSpecialUrl, which fills a bundle. A MAILTO entry starts an email
 * and a PHONE entry dials a number; anything else falls back to the default WebViewClient
 * handling.
 */
package com.quanetix.android.ubca.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.RecordViewClient;

final class ContactWebViewClient extends WebViewClient {

	private UBActivity activity = null;
	private RelativeLayout progressLayout = null;
	
	ContactWebViewClient(WebPanel contactPanel, RelativeLayout progressLayout, UBActivity activity) {
		super();
		
		this.progressLayout = progressLayout;
		this.activity = activity;
	}
	
	/**
	 * Content has loaded
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		progressLayout.setVisibility(View.GONE);

		// WebPanel keeps the web view gone while the first page loads; this is where it appears.
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Content load has started
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Override handling for URLs
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Bundle bundle = new Bundle();
		boolean shouldOverride = false;
		
		// map the url
		if (RecordViewClient.handleSpecialUrl(activity, view, url, bundle, false, false)) {
			String mailTo = bundle.getString(BundleKey.MAILTO.name());
			String phone = bundle.getString(BundleKey.PHONE.name());
			
			// Mail is handled first if both keys are set; with neither set, the URL falls through
			// to the default handling.
			if (mailTo != null) {
				UBActivity.sendMailFromUrl(mailTo, activity);
				
				shouldOverride = true;
			} else if (phone != null) {
				UBActivity.dialPhone(phone, activity);
				
				shouldOverride = true;
			}
		}

		if (shouldOverride) {
			return true;
		}
		
		return super.shouldOverrideUrlLoading(view, url);
	}

}
