/*
 * WebView client for navigator panels. It shows a loading overlay while a page loads. When a
 * handler is given, it stops the WebView from following tapped links and posts each URL to that
 * handler instead. Mail and phone links that RecordViewClient recognises go straight to the
 * activity. Medline search links with an id are sent only after their title is fetched and
 * appended through TitledUrlCallback. When loading ends it records the page title with the
 * navigator.
 */
package com.quanetix.android.ubca.medline;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.record.RecordViewClient;
import com.quanetix.android.ubca.view.BundleKey;

final class WebPanelClient extends WebViewClient
{
	private WebPanel panel;
	private RelativeLayout loadingLayout;
	private MedlineNavigatorView navigator;
	private UBActivity activity;
	final Handler handler;
	private MedlineCategory category;
	
	WebPanelClient(WebPanel panel, RelativeLayout rl, MedlineNavigatorView navigator, UBActivity activity, Handler handler, MedlineCategory category) {
		super();
		
		this.panel = panel;
		this.loadingLayout = rl;
		this.navigator = navigator;
		this.activity = activity;
		this.handler = handler;
		this.category = category;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Bundle bundle = new Bundle();
		// A link that is handled but is neither mail nor phone falls through to the handler path
		// below.
		boolean handled = RecordViewClient.handleSpecialUrl(activity, view, url, bundle, false, false);
		if (handled) {
			String uri = bundle.getString(BundleKey.MAILTO.name());
			if (uri != null) {
				UBActivity.sendMailFromUrl(uri, activity);
				return true;
			}

			uri = bundle.getString(BundleKey.PHONE.name());
			if (uri != null) {
				UBActivity.dialPhone(uri, activity);
				return true;
			}
		}
		
		if (this.handler != null) {
			
			// Without an id the URL is sent unchanged at once; with one, the message comes later
			// from the title request's callback.
			if (url.matches("searchdb://medline.*")) {
				// get title for this page and add it to the url
				String id = WebPanel.extractId(url);
				if (id != null) {
					WebPanel.fetchTitle(activity, this.category, id, new Handler(new TitledUrlCallback(this, url)));
				} else {
					Message msg = new Message();
					msg.obj = url;
					this.handler.sendMessage(msg);
				}
				
			} else {
				Message msg = new Message();
				msg.obj = url;
				this.handler.sendMessage(msg);
			}

			return true;
		} else {
			// With no handler the WebView follows links itself, using the default client
			// behaviour.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		// shut off wait wheel, make webview visible
		loadingLayout.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		
		if (this.navigator != null) {
			String title = "GRAPH_TITLE";
			// Graph panels record the marker title so the navigator shows the graph icon rather
			// than a page title.
			if (!(this.panel instanceof MedlineCategoryView)) {
				title = view.getTitle();
			}
			navigator.recordTitle(title);
		}
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
}
