/*
 * Shared steps for the favorites and history tests: launching the app, opening the Favorites or
 * History screen from the home list, and pressing list rows with touch events. openList needs home
 * to have run first, and the content must be synced before the launch. tap and longTap both go
 * through press and differ only in how long the finger stays down.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.category.Category;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shared steps of the favorites and history tests: not a test. */
final class FavoritesHistorySupport {
	private FavoritesHistorySupport() {
	}

	/** Launches the app as the host does (content synced before) and lets its splash pass. */
	static MainActivity home() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return main;
	}

	/** Taps the home list's row of this name (Favorites or History) and starts the screen it asks for. */
	static FavoritesActivity openList(MainActivity main, String name) {
		ListView cats = findList(main.getWindow().getDecorView());
		for (int i = 0; i < cats.getCount(); i++) {
			// Only Category rows are compared by name; other row types in the home list are
			// skipped.
			Object row = cats.getItemAtPosition(i);
			if (row instanceof Category && name.equals(((Category) row).getName())) tap(cats, i);
		}
		// The tap only makes MainActivity record the intent, so the favorites screen is built from
		// that intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FavoritesActivity.class, next).setup().visible().get();
	}

	/** The list of the page shown (favorites or history). */
	static ListView shownList(FavoritesActivity activity) {
		ViewFlipper pages = findFlipper(activity.getWindow().getDecorView());
		// The list is looked up inside the flipper's current page. It is the favorites list or the
		// history list, depending on which header was chosen last.
		return pages.getCurrentView().findViewById(R.id.records_lv);
	}

	private static ViewFlipper findFlipper(View view) {
		// The search is depth-first, and the first ViewFlipper found is taken whether it is
		// visible or not.
		if (view instanceof ViewFlipper) return (ViewFlipper) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewFlipper found = findFlipper(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static ListView findList(View view) {
		if (view instanceof ListView && view.isShown()) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A finger's tap on the row at this position. */
	static void tap(ListView list, int position) {
		press(list, position, 200);
	}

	/** A finger held on the row at this position, then lifted. */
	static void longTap(ListView list, int position) {
		// A 1000 ms hold outlasts the long-press delay, so the row's long click fires instead of a
		// click.
		press(list, position, 1000);
	}

	private static void press(ListView list, int position, int millis) {
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		// This is the row's index among the visible children, once setSelection has scrolled it
		// into view.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
