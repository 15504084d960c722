/*
 * Builds a web screen from the web_rl layout. The progress wheel is shown, and the web view starts
 * loading the given URL while it stays gone. ContactWebViewClient later hides the wheel and
 * reveals the view. Touches refocus the web view through WebFocusTouchListener, and callers get
 * the inflated layout from getLayout.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

public final class WebPanel {

	private RelativeLayout layout = null;

	public WebPanel(UBActivity activity, String url) {
		super();

		// inflate layout
		layout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.web_rl, null);

		// begin load process
		RelativeLayout progressWheelLayout = (RelativeLayout)layout.findViewById(R.id.progress_wheel_rl);
		
		progressWheelLayout.setVisibility(View.VISIBLE);

		WebView webView = (WebView)layout.findViewById(R.id.wv);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setVisibility(View.GONE);
		webView.setWebViewClient(new ContactWebViewClient(WebPanel.this, progressWheelLayout, activity));

		// request focus
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new WebFocusTouchListener(WebPanel.this));
	}

	public final RelativeLayout getLayout() {
		return layout;
	}
	
	public final WebView getWebView() {
		// Looks the web view up again in the inflated layout each call instead of keeping it in a
		// field.
		return (WebView)layout.findViewById(R.id.wv);
	}

}
