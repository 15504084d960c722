/*
 * Sets up and drives the medl inventory's screens. The constructor starts the server and saves the
 * settings a launch reads, and `launch`/`next` build each activity that the previous one recorded.
 * Static helpers find views by text or type and poll the looper with real sleeps, so worker
 * threads can post back. Robolectric's `WebView` runs no page or script, so `submitAccountForm`
 * performs each of those steps by hand.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.medline.Citation;

import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.FunctionCallInterceptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the MEDLINE tests: the server, the medl start, the host's web view part. */
final class MedlineSupport {
	final StubServer server;
	final Application app = RuntimeEnvironment.getApplication();

	/** Starts the server replacement, points base_url at it and sets the device id and the medl inventory. */
	MedlineSupport() throws Exception {
		// The content folder is resolved against the test's working directory.
		server = new StubServer(new File("stubs/content"));
		// A fixed `ANDROID_ID`, so any value the app derives from the device id repeats between
		// runs.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "medline-device");
		AppSettings settings = AppSettings.getInstance(app);
		settings.setProperty("base_url", server.baseUrl());
		settings.setProperty("inventory_id", "medl");
		// Saved before any launch, because `MainActivity` reads these settings as it starts.
		settings.save(app);
	}

	/** Launches MainActivity as the host does and starts the activity it hands over to. */
	Activity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// For the medl inventory, `MainActivity` hands over straight to another activity, and this
		// builds that one.
		return next(main);
	}

	/** Starts the next activity the given one started (null when none). */
	static Activity next(Activity from) {
		// Runs the pending tasks so the start has been recorded before it is read.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) return null;
		try {
			// The class comes from the intent's component. `asSubclass` fails with a
			// `ClassCastException` if it is not an `Activity`.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().visible().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The medl start with a new account made on the create-account page: the search view once its forms show. */
	MedlineActivity signedIn() throws Exception {
		Activity medline = launch();
		medline.findViewById(R.id.create_free_account_b).performClick();
		// The create-account button opens a page in a `WebView`; its form is submitted in "create"
		// mode.
		submitAccountForm(first(medline.getWindow().getDecorView(), WebView.class), "create", "ann@example.org", "pw1");
		await(() -> texts(medline.getWindow().getDecorView()).contains("Classic Search"));
		return (MedlineActivity) medline;
	}

	/** Types words into the shown form's first text field, presses Search and returns the results screen once loaded. */
	static MedlineSearchResultsActivity search(MedlineActivity medline, String words) throws Exception {
		View root = medline.getWindow().getDecorView();
		// `first` ignores visibility, so this is the first `EditText` in the tree even if it is
		// hidden.
		EditText field = first(root, EditText.class);
		field.setText(words);
		// `button` finds only a shown `Button` with exactly this text.
		button(root, "Search").performClick();
		MedlineSearchResultsActivity results = (MedlineSearchResultsActivity) next(medline);
		// The results activity sets its adapter after its worker replies, so this waits for it.
		await(() -> list(results).getAdapter() != null);
		return results;
	}

	static ListView list(Activity results) {
		return (ListView) results.findViewById(R.id.list_view);
	}

	/** The PMIDs of the citation rows of a results list. */
	static List<String> pmids(Activity results) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list(results).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item is cast to `Citation`; items without a PMID are left out.
			String pmid = ((Citation) adapter.getItem(i)).getPmidString();
			if (pmid != null) out.add(pmid);
		}
		return out;
	}

	/** The shown text view with the given text. */
	static TextView withText(View root, String text) {
		// `contentEquals` compares characters only, ignoring spans. `isShown` also requires every
		// ancestor to be visible.
		if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The row of the saved-items list that shows the given text (the part that takes clicks and presses). */
	static View savedRow(View root, String text) {
		View row = withText(root, text);
		while (row.getId() != R.id.list_item_layout) row = (View) row.getParent();
		return row;
	}

	/** The shown button with the given text. */
	static Button button(View root, String text) {
		TextView found = withText(root, text);
		// A shown `TextView` with this text that is not a `Button` also fails.
		if (found instanceof Button) return (Button) found;
		throw new AssertionError("no button " + text);
	}

	/** Idles the main looper until the condition holds (worker threads post their replies to it). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds. Each round advances the looper by 50 ms, then sleeps 50 ms of real
		// time, so the wait lasts roughly 5 seconds before it times out.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * The web view's part of an account page: the user submits its form to the page's target, the
	 * page loads, and the script the app injects hands the page's HTML to the app.
	 */
	void submitAccountForm(WebView webView, String mode, String email, String password) throws Exception {
		// Mode, email and password go to the login API as query parameters, inserted as given.
		String url = server.baseUrl() + "apis/medl-login-api?mode=" + mode + "&email=" + email + "&password=" + password;
		webView.loadUrl(url);
		// The shadow loads nothing, so the client's `onPageFinished` is called by hand for the URL
		// just set.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		String html;
		// The page is fetched directly, because the `WebView` never loads it.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		((FunctionCallInterceptor) shadowOf(webView).getJavascriptInterface("DATAOUT")).processHTML(html);
	}

	/** The texts shown under a view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views end the walk for their subtree. Texts are gathered parent first, then
		// children in order, and empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** The last URL each web view under root loaded. */
	static List<String> loadedUrls(View root) {
		List<String> out = new ArrayList<>();
		// `String.valueOf` turns a `WebView` that has never loaded into the string "null".
		if (root instanceof WebView) out.add(String.valueOf(shadowOf((WebView) root).getLastLoadedUrl()));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(loadedUrls(((ViewGroup) root).getChildAt(i)));
		}
		return out;
	}

	/** The first view of the given class under root, in a depth-first walk. */
	static <T extends View> T first(View root, Class<T> type) {
		// Unlike `HomeSupport.find`, this search ignores visibility.
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
