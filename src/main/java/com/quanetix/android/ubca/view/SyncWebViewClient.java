package com.quanetix.android.ubca.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.record.RecordViewClient;

/**
 * This handles links in the sync web view.  Web, mail and phone links are handed to the
 * matching app; any other url is loaded in the web view itself.
 */
final class SyncWebViewClient extends WebViewClient {

	/**
	 * The sync view argument is not kept.
	 */
	private UBActivity activity;
	
	SyncWebViewClient(SyncView syncView, UBActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Hide progress bar.
		RelativeLayout list = (RelativeLayout)activity.findViewById(R.id.progress_wheel_rl);
		list.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Bundle bundle = new Bundle();
		// Web, mail and phone links open outside; anything else loads in this web view.
		if (RecordViewClient.handleSpecialUrl(activity, view, url, bundle, false, false)) {
			String web = bundle.getString(BundleKey.WEB_LINK.name());
			if (web != null) {
				InAppBilling.launchWeb(web, activity);
				return true;
			}
			String mailto = bundle.getString(BundleKey.MAILTO.name());
			if (mailto != null) {
				UBActivity.sendMailFromUrl(mailto, activity);
				return true;
			}
			String phone = bundle.getString(BundleKey.PHONE.name());
			if (phone != null) {
				UBActivity.dialPhone(phone, activity);
				return true;
			}
		} 
		// Loads everything else here and returns true so the default handling is skipped.
		view.loadUrl(url);
		return true;
	}
	
}
