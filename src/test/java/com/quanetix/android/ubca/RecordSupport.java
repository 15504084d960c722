/*
 * Helpers for the record reader tests. They open RecordActivity, find its views, and do what a
 * device WebView does but the test host does not: run page load callbacks, and turn link taps into
 * hit test results and client calls. Each helper that starts work in the app ends by running the
 * main looper. waitFor is the shared poll: it idles, checks and sleeps 20 ms until a condition
 * holds or 500 tries pass. waitShown builds on it to wait until the current record's page is
 * loaded at an anchor and the progress wheel is hidden.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.PageId;
import com.quanetix.android.ubca.record.Record;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the record reader tests, with the host's part for the record WebView. */
final class RecordSupport {
	private RecordSupport() {
	}

	/** The record of the index entry with this record id, as the index hands it on (IndexRecordOpenHandler). */
	static Record indexRecord(String category, int id) {
		// Looks the category up by its name in the synced categories database.
		ContentCategory cat = CategoriesDatabase.getInstance(RuntimeEnvironment.getApplication()).getCategoryByName(category);
		// The page id is the record URL built from the id and page "0", so id 1001 loads as
		// ap:1001-0.
		return new IndexRecord(new PageId(IndexRecord.makeUrl(id, "0")), cat);
	}

	/** Opens RecordActivity with the intent the index sends (RecordOpenHandler3) and waits for the record. */
	static RecordActivity open(Record record) {
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), RecordActivity.class)
				.putExtra(ExtraKey.record.name(), record);
		// setup runs create, start and resume, and visible attaches the window so the views count
		// as shown.
		RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().visible().get();
		// the host's WebView runs the page-load callbacks a device's WebView runs, also for a
		// page it was given before this
		WebView web = webView(activity);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		if (shadowOf(web).getLastLoadDataWithBaseURL() != null)
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		waitShown(activity);
		return activity;
	}

	/** Waits until the current record is shown: its page given, loaded, and moved to its anchor. */
	static void waitShown(RecordActivity activity) {
		waitFor(() -> {
			Record r = activity.recordView.getCurrentRecord();
			String last = shadowOf(webView(activity)).getLastLoadedUrl();
			// The record counts as shown when the last loaded URL is the current record's URL plus
			// a # anchor, for example ap:1001-0#page0 for ap:1001-0, and the progress wheel is
			// gone. A null record or URL keeps the wait going.
			return r != null && last != null && last.startsWith(r.getUrl() + "#")
					&& activity.findViewById(R.id.progress_wheel_rl).getVisibility() == View.GONE;
		});
	}

	static WebView webView(RecordActivity activity) {
		// The record WebView is reached as the first child of its frame layout, not through an id
		// of its own.
		return (WebView) ((FrameLayout) activity.findViewById(R.id.record_wv_fl)).getChildAt(0);
	}

	/** The markup last given to the record's WebView. */
	static String page(RecordActivity activity) {
		return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
	}

	static String title(RecordActivity activity) {
		return ((TextView) activity.findViewById(R.id.record_title_tv)).getText().toString();
	}

	/**
	 * Taps a link of the shown page as the host's WebView reports one: the hit test names the
	 * link's kind, then the client is asked; a link it lets through is loaded.
	 */
	static void tap(RecordActivity activity, String href) {
		// Fails with the page markup if the shown page has no link with exactly this href, so a
		// tap never reaches the client for a link the page does not hold.
		if (!page(activity).contains("href=\"" + href + "\"")) throw new AssertionError("no link " + href + " in " + page(activity));
		WebView web = webView(activity);
		// mailto gives EMAIL_TYPE, tel gives PHONE_TYPE and anything else SRC_ANCHOR_TYPE, so
		// tel:5550123 is a phone hit.
		int type = href.startsWith("mailto:") ? WebView.HitTestResult.EMAIL_TYPE
				: href.startsWith("tel:") ? WebView.HitTestResult.PHONE_TYPE : WebView.HitTestResult.SRC_ANCHOR_TYPE;
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, href));
		// If the client returns false, a device WebView would follow the link itself, so it is
		// loaded here.
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href)) web.loadUrl(href);
		// Runs what the client posted to the main looper, such as starting another activity.
		ShadowLooper.idleMainLooper();
	}

	/** The list of the popup that opens next, once it shows. */
	static ListView popupList(int id) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null;
		});
		// The dialog is read again after the wait; the latest dialog at that point is the one that
		// passed the check.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The texts of a list's rows, as drawn. */
	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter makes each row view with nothing to reuse, so the text is read as the
			// row would show it, even for rows off screen.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Runs the main looper until the condition holds (the app loads on worker threads and timers). */
	static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of idle plus a 20 ms sleep, about ten seconds and the idle time,
		// before the test fails with timed out.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
