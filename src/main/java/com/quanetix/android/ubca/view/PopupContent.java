/*
 * The web view is made in the constructor on a white background and loads the text as HTML with no
 * base URL; getView returns that same view.
 */
package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.quanetix.android.ubca.UBActivity;

/**
 * The body of a text popup: a web view showing the given text or html snippet.
 */
public final class PopupContent {

	private WebView webView = null;

	public PopupContent(UBActivity activity, String text) {
		super();

		webView = new WebView(activity);
		webView.setBackgroundColor(Color.WHITE);
		webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
	}

	public final View getView() {
		return webView;
	}

}
