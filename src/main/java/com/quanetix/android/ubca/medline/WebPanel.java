package com.quanetix.android.ubca.medline;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.util.StringTokenizer;

/**
 * Holds a WebView inside an inflated layout. The view stays hidden behind a progress wheel until
 * the first page finishes.
 */
public class WebPanel
{
	protected WebView webView;
	protected RelativeLayout ll;				// layout that contains the webview widget
	
	public WebPanel(final UBActivity activity, MedlineCategory category, final String url, Handler handler, int layoutId, MedlineNavigatorView navigator)
	{
		// inflate webview and add to container
		LayoutInflater inflater = activity.getLayoutInflater();
		
		String useUrl = url;
		
		this.ll = (RelativeLayout)inflater.inflate(layoutId, null);

		// set up wait wheel
		RelativeLayout rl = (RelativeLayout) this.ll.findViewById(R.id.progress_wheel_rl);
		rl.setVisibility(View.VISIBLE);

		// hide webview until url is loaded
		this.webView = (WebView) this.ll.findViewById(R.id.wv);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setPluginsEnabled(true);
		
		// API level 10 and below get "&nosvg=t". The URL must already have a query string, because
		// this appends with '&'.
		if (Build.VERSION.SDK_INT <= 10) {
			// disable SVG on API level 10 and below
			useUrl += "&nosvg=t";
		}
		
		Log.i("jjj", "medline wv url: " + useUrl);
		
		// Graph URLs shown inside a navigator are not loaded here. Every other URL is loaded right
		// away.
		if ( (navigator == null) || (!MedlineNavigatorView.isGraphUrl(useUrl)) ) {
			this.webView.loadUrl(useUrl);
		}
		this.webView.setVisibility(View.GONE);

		WebPanelClient wln = new WebPanelClient(this, rl, navigator, activity, handler, category);
		this.webView.setWebViewClient(wln);
		
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new WebTouchListener(this));
	}

	/**
	 * Requests the title for an id in the background. The handler receives the parsed title
	 * string, an empty string if the JSON is bad, or nothing if the body is empty.
	 */
	public static void fetchTitle(final UBActivity activity, final MedlineCategory category, final String id, final Handler handler)
	{
		AppSettings appSettings = AppSettings.getInstance(activity);
		String key = appSettings.getActivationKey();
		String cc = activity.getString(R.string.country_code);
		StringBuilder sb = new StringBuilder();
		sb.append(category.getApiBaseUrl()).append("tapi/").append(id);
		sb.append("?ck=").append(key).append("&ln=").append(cc);

		HttpUtil.runInBackground(activity, sb.toString(), new Handler(new TitleParseCallback(handler)));
	}

	/**
	 * Returns the first "id" value in the query, or null if there is none. Pairs that do not split
	 * into exactly two parts, such as "id=" or "a=b=c", are skipped.
	 */
	protected static String extractId(String url)
	{
		String id = null;
		Uri uri = Uri.parse(url);
		
		String query = uri.getQuery();
		// getQuery returns null for a URL with no query, and StringTokenizer throws on a null
		// string.
		if (query == null) {
			return id;
		}
		StringTokenizer t = new StringTokenizer(query, "&");
		while (t.hasMoreTokens()) {
			// get a key/value pair
			String pair = t.nextToken();
		
			// break it apart
			StringTokenizer pt = new StringTokenizer(pair, "=");
		
			// if it has a length of 2 then we have a valid pair
			if (pt.countTokens() == 2) {
				// split out the key and value
				String key = pt.nextToken();
				String value = pt.nextToken();
				// is this the id key? if so, take its value
				if (key.equals("id")) {
					id = value;
					break;
				}
			}
		}
	
		return id;
	}

	/**
	 * Returns the first "t" value in the query, or "" if there is none. The parsing rules are the
	 * same as extractId.
	 */
	protected static String getType(String url)
	{
		String id = "";
		Uri uri = Uri.parse(url);
		
		String query = uri.getQuery();
		StringTokenizer t = new StringTokenizer(query, "&");
		while (t.hasMoreTokens()) {
			// get a key/value pair
			String pair = t.nextToken();
		
			// break it apart
			StringTokenizer pt = new StringTokenizer(pair, "=");
		
			// if it has a length of 2 then we have a valid pair
			if (pt.countTokens() == 2) {
				// split out the key and value
				String key = pt.nextToken();
				String value = pt.nextToken();
				// is this the type key? if so, take its value
				if (key.equals("t")) {
					id = value;
					break;
				}
			}
		}
	
		return id;
	}
	
	public final RelativeLayout getLayout() {
		return ll;
	}
}
