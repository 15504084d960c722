/*
 * Drives the tablet layouts with simulated touches. Each test first syncs BROWSE42 and launches
 * MainActivity, then taps text found by a depth-first search of the view tree, which only returns
 * shown views. The home controller sits in a static field so favoriteAspirin can stop and restart
 * the home screen around a visit to IndexAndRecActivity. That screen is started by hand from the
 * intents the home screen sends. After every action, settle runs ten SyncSupport.idle rounds so
 * posted work and record loading finish before assertions read views and WebView contents.
 */
package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.RecordEntry;
import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The tablet screens: the tablet home (category strip, favorites panel, search dialog)
 * and the two-pane IndexAndRecActivity, on a landscape tablet, with key BROWSE42 (Demo, Drugs,
 * Empty, and the study category Study Decks served to every key) synced behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class TabletTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = SyncSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theTabletHomeShowsTheCategoryStripAndTheFavoritesPanel() throws Exception {
		MainActivity main = home();
		View strip = main.findViewById(R.id.cats_list_rl);
		for (String name : new String[] {"Demo", "Drugs", "Empty"}) assertNotNull(name, find(strip, name));
		View favorites = main.findViewById(R.id.favs_and_history_container_rl);
		// An empty favorites panel shows this placeholder text.
		assertNotNull(find(favorites, "No favorites yet"));

		// a record made a favorite in the two-pane screen is listed there, and opens it again
		favoriteAspirin(main);
		tap(main, "Aspirin");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IndexAndRecActivity.class.getName(), next.getComponent().getClassName());
		// The record travels as an extra under the name of ExtraKey.record, and its title is read
		// back through the record itself.
		assertEquals("Aspirin", ((Record) next.getExtras().get(ExtraKey.record.name())).getTitle(main));
	}

	@Test
	public void theFavoritesScreenKeepsItsListBesideTheRecordChosen() throws Exception {
		MainActivity main = home();
		favoriteAspirin(main);
		tap(main, "View All");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IndexAndRecActivity.class.getName(), next.getComponent().getClassName());
		IndexAndRecActivity favorites = start(next);
		View panel = favorites.findViewById(R.id.index_panel_rl);
		tap(favorites, "Aspirin");
		assertEquals("Aspirin", shownTitle(favorites));
		// Settles again so work posted while the record opened has run before the list is read.
		settle();
		ListView list = panel.findViewById(R.id.records_lv);
		assertTrue(list.isShown());
		// Position 0 holds the favorite, so the list kept beside the record is the favorites list.
		assertEquals("Aspirin", ((RecordEntry) list.getItemAtPosition(0)).getRecord().getTitle(favorites));
	}

	@Test
	public void aCategoryOpensItsIndexBesideTheRecordAreaAndAnIndexTapShowsTheRecord() throws Exception {
		IndexAndRecActivity two = open(home(), "Drugs");
		View index = two.findViewById(R.id.index_panel_rl);
		assertNotNull(find(index, "Antibiotics"));
		assertNotNull(find(index, "A to Z"));

		tap(two, "A to Z");
		tap(two, "Amoxicillin");
		assertEquals("Amoxicillin", shownTitle(two));
		assertTrue(page(two).contains("Amoxicillin is a penicillin antibiotic."));
		// side by side: the index stays open to the left of the record
		View entry = find(index, "Aspirin");
		assertNotNull(entry);
		// Window coordinates compare the two panes: the entry's right edge must not pass the
		// record area's left edge. For example, an entry at x 0 with width 400 needs the record to
		// start at x 400 or later.
		int[] at = new int[2];
		entry.getLocationInWindow(at);
		View record = two.findViewById(R.id.record_layout);
		int[] recordAt = new int[2];
		record.getLocationInWindow(recordAt);
		assertTrue(at[0] + entry.getWidth() <= recordAt[0]);
	}

	@Test
	public void backAndForwardWalkTheRecordsShown() throws Exception {
		IndexAndRecActivity two = open(home(), "Drugs");
		tap(two, "A to Z");
		tap(two, "Amoxicillin");
		tap(two, "Aspirin");
		click(two, R.id.back_b);
		assertEquals("Amoxicillin", shownTitle(two));
		assertTrue(page(two).contains("Amoxicillin is a penicillin antibiotic."));
		click(two, R.id.back_b);
		assertEquals("Amoxicillin", shownTitle(two)); // the first record: nothing before it
		assertFalse(two.isFinishing());
		click(two, R.id.forward_b);
		assertEquals("Aspirin", shownTitle(two));

		// the Home button hands the home screen its go_home result
		click(two, R.id.home_b);
		assertTrue(two.isFinishing());
		assertTrue(shadowOf(two).getResultIntent().hasExtra(ExtraKey.go_home.name()));
	}

	@Test
	public void theSearchDialogsFindAndOpenARecord() throws Exception {
		MainActivity main = home();
		// Opens the dialog that search then picks up as the latest dialog.
		main.findViewById(R.id.search_b).performClick();
		tapResult(search("Dox"), "Doxycycline");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IndexAndRecActivity.class.getName(), next.getComponent().getClassName());
		IndexAndRecActivity two = start(next);
		assertEquals("Doxycycline", shownTitle(two));
		assertNotNull(find(two.findViewById(R.id.index_panel_rl), "A to Z")); // beside its category's index

		// the two-pane screen's own search shows the record found in place
		click(two, R.id.search_b);
		Dialog dialog = search("Asp");
		tapResult(dialog, "Aspirin");
		// Choosing a result closes the dialog and shows the record in the same two-pane screen.
		assertFalse(dialog.isShowing());
		assertEquals("Aspirin", shownTitle(two));
		assertTrue(page(two).contains("Aspirin is a salicylate"));
	}

	@Test
	public void aStudyCategoryStudiesTheDeckChosenBesideItsDeckList() throws Exception {
		IndexAndRecActivity two = open(home(), "Study Decks");
		tap(two, "Cardiology Basics");
		assertEquals("Cardiology Basics", ((TextView) two.findViewById(R.id.deck_title_tv)).getText().toString());
		assertTrue(card(two, R.id.flash_card_question_web_view).contains("Normal resting heart rate"));
		click(two, R.id.grasp_rotate_b);
		assertTrue(card(two, R.id.flash_card_answer_web_view).contains("60 to 100 beats a minute"));
		assertNotNull(find(two.findViewById(R.id.index_panel_rl), "Pharmacology Basics"));

		click(two, R.id.deck_info_b);
		// The deck info dialog is taken as the latest dialog and searched for the card count text.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4 cards"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port")
	public void inPortraitTheIndexSlidesOverTheRecordAndClosesOnAChoice() throws Exception {
		IndexAndRecActivity two = open(home(), "Drugs");
		assertTrue(two.indexPanel.isOpen()); // no record yet: the index starts open
		tap(two, "A to Z");
		tap(two, "Aspirin");
		assertEquals("Aspirin", shownTitle(two));
		// The panel's closing is polled for up to 40 idle rounds rather than read at once.
		for (int i = 0; i < 40 && two.indexPanel.isOpen(); i++) SyncSupport.idle();
		assertFalse(two.indexPanel.isOpen());
		pressBack(two); // back steps the record history, then leaves
		assertTrue(two.isFinishing());
	}

	/**
	 * Controller of the home screen built by the last home call. favoriteAspirin needs it to drive
	 * that screen's lifecycle.
	 */
	private static ActivityController<MainActivity> homeController;

	/** Syncs BROWSE42, then launches the app as the host does and lets its splash pass. */
	private static MainActivity home() throws Exception {
		// Every call syncs again, so each test starts from freshly synced content.
		SyncSupport.sync("BROWSE42");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		homeController = Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
		// Moves the looper clock 1500 ms at once, so posts delayed up to then run without real
		// waiting.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return homeController.get();
	}

	/** Makes Aspirin (Drugs, A to Z) a favorite in the two-pane screen, then comes back home. */
	private static void favoriteAspirin(MainActivity main) throws Exception {
		ActivityController<MainActivity> homeScreen = homeController;
		IndexAndRecActivity two = open(main, "Drugs");
		// Paused and stopped as if covered by the two-pane screen. After back it is restarted and
		// resumed, going through the lifecycle a return to it brings.
		homeScreen.pause().stop();
		tap(two, "A to Z");
		tap(two, "Aspirin");
		// Called for its wait: it returns once the record's page is loaded, so the favorite button
		// acts on a shown record.
		shownTitle(two);
		click(two, R.id.favorite_b);
		pressBack(two);
		homeScreen.restart().resume();
		settle();
	}

	/** Taps a category of the home's strip and starts the two-pane screen it asks for. */
	private static IndexAndRecActivity open(MainActivity main, String category) throws Exception {
		tap(main, category);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IndexAndRecActivity.class.getName(), next.getComponent().getClassName());
		return start(next);
	}

	private static IndexAndRecActivity start(Intent intent) throws Exception {
		// Built visible and settled so its views have positions that tap and find can use.
		IndexAndRecActivity two = Robolectric.buildActivity(IndexAndRecActivity.class, intent).setup().visible().get();
		settle();
		return two;
	}

	/** The dialog shown by a search button, once this text is typed into it and its results listed. */
	private static Dialog search(String text) throws Exception {
		// Settles first so the dialog opened by the search button is showing.
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.search_et)).setText(text);
		settle();
		return dialog;
	}

	private static void tapResult(Dialog dialog, String text) throws Exception {
		tap(dialog.getWindow().getDecorView(), text);
	}

	/** The title of the record shown, once its page is given to the record's WebView. */
	private static String shownTitle(IndexAndRecActivity two) throws Exception {
		// Polls up to 100 idle rounds until the record's WebView has been given data. The title is
		// read even if that never happens.
		for (int i = 0; i < 100 && shadowOf(webView(two)).getLastLoadDataWithBaseURL() == null; i++) SyncSupport.idle();
		return ((TextView) two.findViewById(R.id.record_title_tv)).getText().toString();
	}

	private static String page(IndexAndRecActivity two) {
		// data is the HTML last passed to loadDataWithBaseURL. A null result here throws, so call
		// shownTitle first.
		return shadowOf(webView(two)).getLastLoadDataWithBaseURL().data;
	}

	private static String card(IndexAndRecActivity two, int id) {
		return shadowOf((WebView) two.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private static WebView webView(IndexAndRecActivity two) {
		return (WebView) ((FrameLayout) two.findViewById(R.id.record_wv_fl)).getChildAt(0);
	}

	private static void click(IndexAndRecActivity two, int id) throws Exception {
		two.findViewById(id).performClick();
		settle();
	}

	private static void pressBack(IndexAndRecActivity two) throws Exception {
		// Both down and up are sent because an activity handles back when the key is released.
		two.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		two.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private static void tap(android.app.Activity activity, String text) throws Exception {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** A finger's tap on the shown text, through the window as the screen delivers it. */
	private static void tap(View root, String text) throws Exception {
		View view = find(root, text);
		assertNotNull(text, view);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Aims at the view's centre. For example, a view at (100, 40) sized 200 by 50 is tapped at
		// (200, 65).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Dispatching to the root lets the hierarchy route the touch as a real tap would, rather
		// than handing it straight to the found view.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The 100 ms between down and up stays well under the long-press timeout, so the gesture
		// counts as a click.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static View find(View view, String text) {
		// Matches only exact text on a shown TextView, which includes buttons. The first match in
		// depth-first child order wins, and null means no shown view has that text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void settle() throws Exception {
		// Ten idle rounds: 500 ms of looper time and about 500 ms of real sleep.
		for (int i = 0; i < 10; i++) SyncSupport.idle();
	}
}
