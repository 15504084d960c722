/*
 * Turns every link the web view tries to open into a Record. The Record is built from the URL with
 * the current time in milliseconds and sent in a Message's obj to the handler given at
 * construction.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.Record;

final class RecordWebViewClient extends WebViewClient {

	private UBActivity activity = null;
	private Handler handler = null;
	
	/**
	 * Constructor
	 */
	RecordWebViewClient(AboutView aboutView, UBActivity activity, Handler handler) {
		super();
		
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Override the new location request
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String location) {
		Message msg = new Message();
		msg.obj = Record.createFromStringWithTime(activity, location, null, null, System.currentTimeMillis());
		handler.sendMessage(msg);
		
		// Returning true keeps the WebView on its current page, so the link itself is never loaded
		// there.
		return true;  // consumed -- no need to handle elsewhere
	}
	
}
