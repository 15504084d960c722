/*
 * Drives the app's screens from Robolectric tests, where a started activity is only recorded and
 * never run. `home()` launches the main activity and idles its looper until a visible `ListView`
 * shows. `open()` clicks the matching category row and hands off to `next()`, which idles pending
 * work through `SyncSupport`, reads the recorded start intent and builds that activity. `find()`
 * is the visibility-aware depth-first search the other helpers use. `loadedHtml()` polls for web
 * content, and `returnResult()` carries a finished activity's result back to its caller.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shared steps of the category tests: from the home screen into a category, and on to the next screen. */
final class HomeSupport {
	/** The customer key of stubs/content/users.txt whose categories are the interactions and journals. */
	static final String KEY = "REF90009";

	private HomeSupport() {}

	/** Launches MainActivity as the launcher does and waits for its category list. */
	static MainActivity home() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
		// Polls up to 60 times, idling the main looper by one second of looper time each round. It
		// returns `main` whether or not the list has appeared.
		for (int i = 0; i < 60 && find(main.getWindow().getDecorView(), ListView.class) == null; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		return main;
	}

	/** Taps the named category in the home screen's list and builds the IndexActivity it starts. */
	static IndexActivity open(MainActivity main, String name) throws Exception {
		// `find` skips hidden views, so this is the first visible `ListView` under the window.
		ListView list = find(main.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			// Matches on a prefix of the item's string form, so "Journals" picks the first item
			// whose text begins with it.
			if (String.valueOf(list.getItemAtPosition(i)).startsWith(name)) {
				// No row view is passed, and the position doubles as the id.
				list.performItemClick(null, i, i);
				return next(main, IndexActivity.class);
			}
		}
		throw new AssertionError("no category " + name);
	}

	/** Hands the result the finished activity set to the activity that started it. */
	static void returnResult(Activity finished, Activity caller) {
		// The finished activity's own intent tells Robolectric which of the caller's started
		// requests this result answers.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Builds the activity that this one has just started, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Idling first lets the click's queued work run, so the start is recorded before it is
		// read.
		SyncSupport.idle();
		// `getNextStartedActivity` consumes the intent, so each call yields the following start.
		// When nothing was started it gives null and the message reads "started null".
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
		// `visible()` attaches the window, which the visibility checks of `find` depend on.
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** The HTML last loaded into the first WebView under the view, once there is some. */
	static String loadedHtml(View root) throws Exception {
		// Up to 100 idle rounds. It returns null when no `WebView` has received data by then.
		for (int i = 0; i < 100; i++) {
			WebView web = find(root, WebView.class);
			// Only `loadDataWithBaseURL` calls are recorded here; a page loaded with `loadUrl`
			// never counts.
			if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null)
				return shadowOf(web).getLastLoadDataWithBaseURL().data;
			SyncSupport.idle();
		}
		return null;
	}

	/** The first shown view of the type under this one (itself included). */
	static <T extends View> T find(View view, Class<T> type) {
		// A view that is `INVISIBLE` or `GONE` prunes its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The position of the item whose text is this one, in the list's adapter. */
	static int position(ListView list, String text) {
		// Unlike `open`, the text must match exactly.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) return i;
		}
		throw new AssertionError("no item " + text);
	}
}
