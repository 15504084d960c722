package com.quanetix.android.ubca.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.RecordViewClient;

import java.util.HashMap;

/**
 * Class that extends RecordViewClient in order to hide the WebView and show
 * an error view when the page fails to load.
 */
final class ErrorWebViewClient extends RecordViewClient
{

	/**
	 * These are the same views that ContentPageHelper made visible before the load started.
	 */
	private WebView webView;

	private TextView errorView;

	/**
	 * Constructor that passes the link handlers on to the RecordViewClient
	 * and saves the views to switch on an error.
	 * 
	 * @param contentPage
	 *          the ContentPageHelper that created this client
	 * @param activity
	 *          the activity that owns the WebView
	 * @param linkHandlerMap
	 *          a Map from link type to the Handler that responds to it
	 * @param webView
	 *          the WebView to hide if an error occurs
	 * @param errorView
	 *          the view to show if an error occurs
	 */
	public ErrorWebViewClient(ContentPageHelper contentPage,
		UBActivity activity, HashMap linkHandlerMap, WebView webView,
		TextView errorView)
	{
		// Link handling is left to RecordViewClient; only the error path is changed here.
		super(activity, linkHandlerMap);
		this.webView = webView;
		this.errorView = errorView;
	}

	/**
	 * Callback invoked when the WebView has a problem loading the page. Hides
	 * the WebView and shows the error view.
	 * 
	 * @param view
	 *          the WebView that is initiating the callback
	 * @param errorCode
	 *          the error code corresponding to the error
	 * @param description
	 *          a String that describes the error
	 * @param failingUrl
	 *          the url that failed to load
	 */
	public void onReceivedError(WebView view, int errorCode, String description,
		String failingUrl)
	{
		// Any load error, including one on a sub-resource, swaps to the error view. Nothing here
		// shows the WebView again; only a later ContentPageHelper setup does.
		webView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		
	}
}
