package com.quanetix.android.ubca.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.sync.ProfileFetcher;
import com.quanetix.android.ubca.sync.SyncService;
import com.quanetix.android.ubca.sync.SyncServiceConnection;

/**
 * This manages a progress bar, a status text, an action button and a web view that shows
 * pages while syncing.
 */
public final class SyncView {
	
	/**
	 * True from startSync until the finished message arrives; the owner is told of the result only
	 * while it is set.
	 */
	boolean syncing = false;
	private WebView webView = null;
	
	// These are the UI components.
	TextView statusText = null;
	String statusMessage = null;
	ProgressBar progressBar = null;
	float progress = 0.0f;
	/**
	 * Starts at 1 so progress arithmetic never divides by zero before a step count arrives.
	 */
	int progressMax = 1;
	int progressStep = 0;
	private TextView titleText = null;
	private String lastUrl = null;
	Button actionButton = null;
	// Runs the progress updates on the UI thread.
	Handler handler = new Handler();
	// Updates the status text and the progress bar.
	public Runnable progressUpdater = new ProgressUpdater(this);

	// The connection to the sync service. It is non-null once a sync has been started.
	SyncServiceConnection syncConnection = null;
	// Notified when the user presses OK after the sync has finished.
	Handler callback;
	
	public SyncView(TextView statusText, ProgressBar progressBar, Button actionButton, Handler callback) {
		this.statusText = statusText;
		this.progressBar = progressBar;
		this.actionButton = actionButton;
		this.callback = callback;
	}
	
	/**
	 * Shows the bundled page for when no content is available.
	 * @param activity
	 */
	public void showNoContentPage(UBActivity activity) {
		loadLocalPage(activity, "-nocontent.html");
	}
	
	/**
	 * Shows the bundled HTML page that is displayed while syncing.
	 * @param activity
	 */
	public void showSyncPage(UBActivity activity) {
		loadLocalPage(activity, "-sync.html");
	}
	
	/**
	 * This displays arbitrary text below the progress bar.
	 * @param text is the text to display.
	 */
	public void setText(String text) {
		statusText.setText(text);
	}
	
	/**
	 * This starts synchronizing by binding to the sync service with the given context, and turns
	 * the action button into a cancel button. Progress and completion are reported back through
	 * a messenger.
	 * @param appContext
	 */
	public final void startSync(Context appContext, ProfileFetcher prefs, String url, Handler reply) {
		// The service reports back to this handler through the messenger.
		Messenger callback = new Messenger(new SyncMessageHandler2(this, reply));
		syncing = true;
		syncConnection = new SyncServiceConnection(callback, prefs, appContext.getString(R.string.base_data_dir),url);
		// Flag 0 binds without auto-creating the service.
		appContext.bindService(new Intent(appContext, SyncService.class), syncConnection, 0);
		// Change the cancel button to something useful during a sync.
		actionButton.setText(R.string.cancel);
		actionButton.setTextColor(Color.BLACK);
		// The drawable is restyled along with the label, and OK later restores the blue style.
		actionButton.setBackgroundDrawable(actionButton.getContext().getResources().getDrawable(R.drawable.btn_states_gray));
		actionButton.setOnClickListener(new CancelSyncClickListener(this));
	}
	
	/**
	 * This unbinds from the sync service if a sync has been started.
	 * @param context
	 */
	public final void stopSync(Context context) {
		// Does nothing before a sync has started.
		if (syncConnection != null) {
			try {
				context.unbindService(syncConnection);
			} catch (IllegalArgumentException ignored) {
				// Unbinding a connection that is no longer bound throws this; it is logged and
				// ignored, since the finished message and the caller may both unbind.
				Log.i("ub","SyncView.bindToSyncService(): " + ignored);
			}
		}
	}
	
	/**
	 * This shows the given url in the web view, with a button to open it in the browser.
	 * @param activity
	 * @param url is the page to load.
	 */
	public void loadRemotePage(UBActivity activity, String url) {
		initWebView(activity);
		Button b = (Button)activity.findViewById(R.id.view_in_browser_b);
		b.setVisibility(Button.VISIBLE);
		b.setOnClickListener(new WebLinkClickListener(this, url, activity));
		// Shows the progress wheel, which the web view client hides when the page has loaded.
		RelativeLayout list = (RelativeLayout)activity.findViewById(R.id.progress_wheel_rl);
		list.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}
	
	private void initWebView(UBActivity activity) {
		// Set up once; later calls reuse the same view and client.
		if (webView == null) {
			webView = (WebView)activity.findViewById(R.id.sync_wv);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);		
			// This client handles special links and hides the progress wheel when a page is loaded.
			webView.setWebViewClient(new SyncWebViewClient(this, activity));
		}
	}

	/**
	 * Shows some page in the APK starting with the country code. 
	 * @param activity
	 * @param suffix begins with -
	 */
	private void loadLocalPage(UBActivity activity, String suffix) {
		initWebView(activity);
		Button b = (Button)activity.findViewById(R.id.view_in_browser_b);
		b.setVisibility(Button.GONE);
		String url = "file:///android_asset/" + activity.getString(R.string.country_code) + suffix;
		webView.loadUrl(url);
	}

}
