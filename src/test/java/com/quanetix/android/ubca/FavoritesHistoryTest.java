/*
 * Tests favorites and history end to end against PushMessageSupport's stub server. Records are
 * opened through RecordSupport and starred with the favorite button, and the lists are read on the
 * favorites screen reached from a fresh home launch. Favorites sync is checked from both sides by
 * writing and reading the server's store with requests made as a second device of the same key.
 * Server changes reach the list asynchronously, so those checks poll with waitFor.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.RecordSupport.indexRecord;
import static com.quanetix.android.ubca.RecordSupport.open;
import static com.quanetix.android.ubca.RecordSupport.rows;
import static com.quanetix.android.ubca.RecordSupport.waitFor;
import static com.quanetix.android.ubca.FavoritesHistorySupport.home;
import static com.quanetix.android.ubca.FavoritesHistorySupport.longTap;
import static com.quanetix.android.ubca.FavoritesHistorySupport.openList;
import static com.quanetix.android.ubca.FavoritesHistorySupport.shownList;
import static com.quanetix.android.ubca.FavoritesHistorySupport.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

/**
 * Favorites and history, on the sample content synced behind the licence check with key
 * BROWSE42 (categories Demo, Drugs, Empty), whose home screen lists Favorites and History.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesHistoryTest {
	/**
	 * Request path of a favorites sync made as another device of key BROWSE42. held() sends it
	 * unchanged, and the tests append fav or unfav to it to change the server's store.
	 */
	private static final String OTHER = "apis?cmd=favapi&clid=other-device&ck=BROWSE42&subcmd=sync";
	private StubServer server;

	@Before
	public void sync() throws Exception {
		// The server starts first because the sync on the next line needs it.
		server = PushMessageSupport.startServer();
		SyncSupport.sync("BROWSE42");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void historyListsTheOpenedRecordsNewestFirstAndFavoritesTheStarredOneATapOpens() {
		open(indexRecord("Demo", 1001)).findViewById(R.id.favorite_b).performClick();
		open(indexRecord("Demo", 1002));
		// Record 1001 is titled Title and 1002 Next, so history reads Title, then Next.
		open(indexRecord("Demo", 1001)); // opened again: moves to the top, listed once

		FavoritesActivity lists = openList(home(), "History");
		assertEquals(asList("Title", "Next"), titles(lists));
		tap(shownList(lists), 1);
		assertEquals("ap:1002-0", opened(lists).getUrl());

		// The favorites header switches to the favorites page, where only the starred record 1001
		// is listed.
		lists.findViewById(R.id.favs_header_ll).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(asList("Title"), titles(lists));
		tap(shownList(lists), 0);
		assertEquals("Title", opened(lists).getTitle(lists));
	}

	@Test
	public void removingAFavoriteAndClearingHistoryTakeAConfirmation() {
		open(indexRecord("Demo", 1001)).findViewById(R.id.favorite_b).performClick();
		FavoritesActivity lists = openList(home(), "Favorites");

		longTap(shownList(lists), 0);
		assertNull(shadowOf(lists).getNextStartedActivity()); // the long tap opens nothing
		// The negative button keeps the favorite, and the dialog's message names the record.
		assertEquals("Remove \"Title\" from your favorites?", answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(asList("Title"), titles(lists));
		longTap(shownList(lists), 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), titles(lists));

		lists.findViewById(R.id.history_header_ll).performClick();
		ShadowLooper.idleMainLooper();
		// the history page's Clear History button
		Button clear = (Button) ((ViewGroup) ((View) shownList(lists).getParent().getParent()).findViewById(R.id.bottom_buttons_rl)).getChildAt(0);
		clear.performClick();
		ShadowLooper.idleMainLooper();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(asList("Title"), titles(lists));
		clear.performClick();
		ShadowLooper.idleMainLooper();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), titles(lists));
	}

	@Test
	public void favoritesSyncSendsTheAddedAndRemovedFavoritesAndBringsBackTheServers() throws Exception {
		// Another device stores a favorite for record 1002, titled Next, before this device runs
		// its favorites sync.
		PushMessageSupport.get(server, OTHER + "&fav=" + URLEncoder.encode("FTD-5-1002-0-all|2026-12-01 10:00:00|Next", "UTF-8"));

		open(indexRecord("Demo", 1001)).findViewById(R.id.favorite_b).performClick();
		FavoritesActivity lists = openList(home(), "Favorites");
		// The server's favorite arrives with the sync after the list is shown, so the test polls
		// until both rows are there.
		waitFor(() -> titles(lists).size() == 2);
		assertEquals(asList("Title", "Next"), titles(lists));
		// The favorite added here has reached the server, stored with its type, code, title and
		// category name.
		assertTrue(held().contains("{\"type\":\"FTD\",\"code\":1001,\"title\":\"Title\",\"catname\":\"Demo\""));

		longTap(shownList(lists), 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The removal is sent as an unfavorites entry that carries only the type and the code.
		waitFor(() -> held().contains("\"unfavorites\":{\"favorite\":[{\"type\":\"FTD\",\"code\":1001}]}"));
	}

	@Test
	public void aFavoriteRemovedOnAnotherDeviceLeavesThisOnesListAtItsNextSync() throws Exception {
		PushMessageSupport.get(server, OTHER + "&fav=" + URLEncoder.encode("FTD-5-1002-0-all|2026-12-01 10:00:00|Next", "UTF-8"));
		MainActivity main = home();
		FavoritesActivity lists = openList(main, "Favorites");
		waitFor(() -> titles(lists).equals(asList("Next")));

		// The other device removes 1002; opening the list again from the same home screen brings
		// the sync that drops it.
		PushMessageSupport.get(server, OTHER + "&unfav=" + URLEncoder.encode("FTD-5-1002-0-all|2026-12-02 10:00:00|Next", "UTF-8"));
		FavoritesActivity again = openList(main, "Favorites");
		waitFor(() -> titles(again).isEmpty());
	}

	/** The favorites the server holds for the key, as another device of the key asks for them. */
	private String held() {
		// Checked exceptions are wrapped in AssertionError so that callers, such as the waitFor
		// conditions above, need not handle them.
		try {
			return PushMessageSupport.get(server, OTHER);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> titles(FavoritesActivity lists) {
		return rows(shownList(lists), R.id.record_list_item_tv);
	}

	private static Record opened(FavoritesActivity lists) {
		Intent intent = shadowOf(lists).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
		return (Record) intent.getExtras().get(ExtraKey.record.name());
	}

	/** Presses this button of the confirmation shown; returns its message. */
	private static String answer(int button) {
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message is read before the click, because pressing an AlertDialog button dismisses
		// the dialog.
		String message = shadowOf(confirm).getMessage().toString();
		confirm.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return message;
	}
}
