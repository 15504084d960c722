package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quanetix.android.ubca.record.Record;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

/** Shared steps of the record reader tests (issue 5): the host's part for the record WebView. */
final class Issue5Support {
	private Issue5Support() {
	}

	/** Opens RecordActivity with the intent the index sends (RecordOpenHandler3) and waits for the record. */
	static RecordActivity open(Record record) {
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), RecordActivity.class)
				.putExtra(ExtraKey.record.name(), record);
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().visible().get();
		// the host's WebView runs its page-load callbacks, as a device's does
		shadowOf(webView(activity)).performSuccessfulPageLoadClientCallbacks();
		waitFor(() -> shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null);
		return activity;
	}

	/** The record's WebView. */
	static WebView webView(RecordActivity activity) {
		return (WebView) ((FrameLayout) activity.findViewById(R.id.record_wv_fl)).getChildAt(0);
	}

	/** The markup last given to the record's WebView. */
	static String page(RecordActivity activity) {
		return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps a link of the shown page, as the host's WebView reports a tap: hit test, then the client. */
	static void tap(RecordActivity activity, String href) {
		if (!page(activity).contains("href=\"" + href + "\"")) throw new AssertionError("no link " + href + " in " + page(activity));
		WebView web = webView(activity);
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href)) web.loadUrl(href);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (the app loads on worker threads). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	static boolean shown(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
