/*
 * Drives the home, category and index screens with simulated touches and key presses, after
 * SyncSupport has synced the sample content for a key into a StubServer. Each test launches
 * MainActivity as the launcher does and picks a category by name. It then builds the IndexActivity
 * from the intent MainActivity started, because Robolectric only records started intents. The
 * private helpers find the visible ListView of the current page, read its rows as names and tap
 * rows with real touch events, so the app's own click handling runs. Each step idles the main
 * looper so that posted work lands before the next assertion.
 */
package com.quanetix.android.ubca;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.catalog.HeadWord;
import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home screen, category list and index browsing, on the sample content synced behind the licence
 * check: key BROWSE42 holds the categories Demo, Drugs and Empty, key SINGLE07 only Drugs.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {
	private StubServer server;

	/**
	 * Each test gets a server of its own, started here and stopped in stopServer.
	 */
	@Before
	public void startServer() throws Exception {
		server = SyncSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void homeListsTheSyncedCategoriesAndBrowsesDownToARecord() throws Exception {
		// Favorites and History are listed as rows alongside the synced categories.
		MainActivity main = home("BROWSE42");
		assertTrue(names(shownList(main)).containsAll(asList("Favorites", "Demo", "Drugs", "Empty", "History")));

		IndexActivity index = open(main, "Drugs");
		// Row 0 is skipped; the two nodes of Drugs follow it.
		assertEquals(asList("Antibiotics", "A to Z"), names(shownList(index)).subList(1, 3));
		// Antibiotics opens its level inside the same activity, so shownList now finds the list of
		// the new page.
		tap(shownList(index), 1);
		assertEquals(asList("Penicillins", "Doxycycline"), names(shownList(index)));
		tap(shownList(index), 0);
		assertEquals(asList("Amoxicillin"), names(shownList(index)));
		pressBack(index);
		assertEquals(asList("Penicillins", "Doxycycline"), names(shownList(index)));

		tap(shownList(index), 1);
		// Doxycycline is a record rather than a level, so the tap starts RecordActivity with the
		// record as an extra.
		Intent shown = shadowOf(index).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), shown.getComponent().getClassName());
		Record record = (Record) shown.getExtras().get(ExtraKey.record.name());
		assertEquals("ap:2009-0", record.getUrl());
		assertEquals("Doxycycline", record.getTitle(index));

		// The home button finishes the index with a result that carries the go_home flag.
		index.findViewById(R.id.home_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(index.isFinishing());
		assertTrue(shadowOf(index).getResultIntent().hasExtra(ExtraKey.go_home.name()));
	}

	@Test
	public void anIndexListsItsEntriesInOrderAndJumpsToAName() throws Exception {
		IndexActivity index = open(home("BROWSE42"), "Drugs");
		tap(shownList(index), 2);
		ListView entries = shownList(index);
		// 21 entries: the rows are read 20 at a time, so the last one comes from a second read
		assertEquals(asList("Acetaminophen", "Amoxicillin", "Aspirin", "Atenolol", "Captopril", "Cetirizine",
				"Digoxin", "Diltiazem", "Doxycycline", "Enalapril", "Furosemide", "Heparin", "Ibuprofen", "Insulin",
				"Lisinopril", "Metformin", "Metoprolol", "Omeprazole", "Prednisone", "Simvastatin", "Warfarin"),
				names(entries));

		EditText jumpTo = page(index).findViewById(R.id.jump_to_edit_text);
		assertEquals(View.VISIBLE, ((View) jumpTo.getParent()).getVisibility());
		jumpTo.setText("Me");
		ShadowLooper.idleMainLooper();
		// Metformin is the first entry starting with Me, at position 15 (0-based) of the list
		// above, so the jump selects it.
		assertEquals(15, entries.getSelectedItemPosition());
		// No entry starts with Mex, and the field is expected to keep Me.
		jumpTo.append("x");
		assertEquals("Me", jumpTo.getText().toString());
	}

	@Test
	public void theBackIconAndBackClimbTheIndexAndAnEmptyCategoryListsNothing() throws Exception {
		MainActivity main = home("BROWSE42");
		IndexActivity index = open(main, "Drugs");
		// The flipper is the first child of the content view; child 0 is the node list.
		ViewFlipper pages = (ViewFlipper) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0);
		tap(shownList(index), 1);
		tap(shownList(index), 0);
		// From two levels deep, the header's back icon goes straight to the node list, child 0,
		// not one level up.
		page(index).findViewById(R.id.index_back_button_iv).performClick();
		assertEquals(0, pages.getDisplayedChild());

		tap(shownList(index), 2);
		assertEquals("Acetaminophen", names(shownList(index)).get(0));
		// From a level, Back returns to the node list and keeps the activity; only a second Back,
		// on the node list, finishes it.
		pressBack(index);
		assertEquals(0, pages.getDisplayedChild());
		assertFalse(index.isFinishing());
		pressBack(index);
		assertTrue(index.isFinishing());

		IndexActivity empty = open(main, "Empty");
		// Counts only HeadWord rows from position 1 on, so other row types below the banner are
		// not counted.
		int entries = 0;
		for (int i = 1; i < shownList(empty).getCount(); i++) {
			if (shownList(empty).getItemAtPosition(i) instanceof HeadWord) entries++;
		}
		assertEquals(0, entries); // below its banner, no index entry
	}

	@Test
	public void anIndexLevelsTitleReadsOnItsHeader() throws Exception {
		IndexActivity index = open(home("BROWSE42"), "Drugs");
		tap(shownList(index), 1);
		TextView title = page(index).findViewById(R.id.index_node_ttv);
		assertEquals("Antibiotics", title.getText().toString());
		int text = title.getCurrentTextColor();
		int header = ((ColorDrawable) page(index).findViewById(R.id.index_list_header_rl).getBackground()).getColor();
		// Color.luminance ignores alpha, so the ratio below holds only for an opaque title colour.
		assertEquals(255, Color.alpha(text));
		// the contrast ratio of the title's colour on its header, 4.5 or more for plain text
		float a = Color.luminance(text) + 0.05f, b = Color.luminance(header) + 0.05f;
		assertTrue(Math.max(a, b) / Math.min(a, b) >= 4.5f);
	}

	@Test
	public void aSingleCategoryOpensStraightOnItsIndexBetweenFavoritesAndHistory() throws Exception {
		// SINGLE07 syncs one category, so MainActivity starts the index screen itself, with no
		// tap.
		MainActivity main = home("SINGLE07");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().visible().get();
		ShadowLooper.idleMainLooper();
		assertEquals(asList("Favorites", "Antibiotics", "A to Z", "History"), names(shownList(index)).subList(1, 5));
		tap(shownList(index), 3);
		assertEquals("Acetaminophen", names(shownList(index)).get(0));
		pressBack(index);
		// The Favorites row flips the index to its second page.
		tap(shownList(index), 1);
		ViewFlipper pages = (ViewFlipper) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pages.getDisplayedChild());
	}

	/** Syncs this key's content, then launches the app as the host does and lets its splash pass. */
	private static MainActivity home(String key) throws Exception {
		// The sync must finish before the launch so that the home list reads the synced
		// categories; the 1500 ms idle lets the splash's delayed work run.
		SyncSupport.sync(key);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return main;
	}

	/** Taps the category of this name in the home list and starts the index screen it asks for. */
	private static IndexActivity open(MainActivity main, String category) {
		ListView cats = shownList(main);
		tap(cats, names(cats).indexOf(category));
		// The tap only makes MainActivity record the intent, so the index activity is built from
		// that intent here.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return index;
	}

	/** The index page shown (the node list or a list level). */
	private static View page(IndexActivity index) {
		return ((ViewFlipper) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0)).getCurrentView();
	}

	private static ListView shownList(Activity activity) {
		// On IndexActivity the search is limited to the flipper's current page; on other screens
		// it covers the whole window.
		View root = activity instanceof IndexActivity ? page((IndexActivity) activity) : activity.getWindow().getDecorView();
		return findList(root);
	}

	private static ListView findList(View view) {
		// The search is depth-first and returns the first ListView that is shown, so lists on
		// hidden pages or under gone parents are passed over.
		if (view instanceof ListView && view.isShown()) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// A row may be a category, a head word, a word entry or anything else; anything else
			// falls back to toString.
			names.add(item instanceof Category ? ((Category) item).getName() : item instanceof HeadWord
					? ((HeadWord) item).getName() : item instanceof WordEntry ? ((WordEntry) item).getName() : item.toString());
		}
		return names;
	}

	/** A finger's tap on the row at this position. */
	private static void tap(ListView list, int position) {
		// setSelection scrolls the row into view. getChildAt then needs the index among the
		// visible children, hence the first visible position is subtracted.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 200 ms hold stays under the long-press delay, so the list treats the gesture as a
		// click.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void pressBack(Activity activity) {
		// Both halves are sent because the activity acts on Back when the key comes up after a
		// tracked down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
