/*
 * Runs the drug-interaction and journal screens end to end. Before each test, a `StubServer`
 * serves the sample content and `SyncSupport` syncs it under `HomeSupport.KEY`. Each test then
 * goes from the home screen into a category through `HomeSupport`, clicks list rows, and follows
 * each started activity with `next()`. The server is stopped after each test.
 */
package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drug interactions and journals, from the home screen after a sync of the sample content (stubs/content): the drug
 * interactions category and the journal category.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionsJournalsTest {
	private StubServer server;

	@Before
	public void syncContent() throws Exception {
		// The server has to be running before the sync that reads from it.
		server = SyncSupport.startServer();
		SyncSupport.sync(HomeSupport.KEY);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Two drugs that don't interact list none; two that do list their pair, which opens its record,
	 * its text whole (a bare "<" in it stays text).
	 */
	@Test
	public void pickedDrugsListTheirInteractionWhichOpensItsRecord() throws Exception {
		// Matched by prefix against the home screen's category rows.
		IndexActivity index = HomeSupport.open(HomeSupport.home(), "Drug Interactions");
		ListView drugs = index.findViewById(R.id.drugs_list_view);
		Button show = index.findViewById(R.id.interaction_show_button);
		ListView found = index.findViewById(R.id.interactions_list_view);

		// `position` looks up the exact drug name in the adapter; the id passed is 0.
		drugs.performItemClick(null, HomeSupport.position(drugs, "Aspirin"), 0);
		drugs.performItemClick(null, HomeSupport.position(drugs, "Paracetamol"), 0);
		assertEquals("No interactions", show.getText().toString());
		// Row 0 of the found list is the count row.
		assertEquals("0 interactions found", String.valueOf(found.getAdapter().getItem(0)));

		// The second Paracetamol tap unchecks it, leaving Aspirin and Warfarin selected. That is
		// why the pair below names those two.
		drugs.performItemClick(null, HomeSupport.position(drugs, "Paracetamol"), 0);
		drugs.performItemClick(null, HomeSupport.position(drugs, "Warfarin"), 0);
		assertEquals("1 interaction", show.getText().toString());
		// Pressing show fills the found list in the row order described below.
		show.performClick();
		// rows: the count, the significance, the pair (its drugs in either order), the selected drugs
		String pair = String.valueOf(found.getAdapter().getItem(2));
		assertTrue(pair, pair.equals("Aspirin + Warfarin") || pair.equals("Warfarin + Aspirin"));
		// Row 2 is the pair row, and clicking it starts the record activity.
		found.performItemClick(null, 2, 2);

		RecordActivity record = HomeSupport.next(index, RecordActivity.class);
		String html = HomeSupport.loadedHtml(record.getWindow().getDecorView());
		// The record's "<" characters arrive escaped as `&lt;` in the loaded HTML, so the check
		// looks for the entity form.
		assertTrue(html, html.contains("the risk of bleeding rises") && html.contains("ALT &lt;ULN and the INR &lt;3"));
	}

	/** A journal of the category lists its articles, and an article opens with its citation text. */
	@Test
	public void journalListsItsArticlesAndOneOpensWithItsText() throws Exception {
		IndexActivity index = HomeSupport.open(HomeSupport.home(), "Journals");
		ListView journals = index.findViewById(R.id.index_node_lv);
		// The category holds two journals; the second one (position 1) is opened.
		assertEquals(2, journals.getCount());
		journals.performItemClick(null, 1, 1);

		RecordActivity record = HomeSupport.next(index, RecordActivity.class);
		ListView toc = null;
		// Up to 100 idles, until the table of contents is visible with at least two rows laid out.
		// `find` returns null while the list or its frame is hidden.
		for (int i = 0; i < 100 && (toc == null || toc.getChildCount() < 2); i++) {
			SyncSupport.idle();
			toc = HomeSupport.find(record.findViewById(R.id.journal_toc_lv_fl), ListView.class);
		}
		// Child rows are the laid-out rows, so index 0 is the first one on screen.
		assertEquals("Statins in the elderly", ((TextView) toc.getChildAt(0).findViewById(R.id.toc_entry_tv)).getText().toString());
		assertEquals("Beta blockers after myocardial infarction", ((TextView) toc.getChildAt(1).findViewById(R.id.toc_entry_tv)).getText().toString());
		// The article body stays hidden until its header is clicked.
		assertFalse(toc.getChildAt(0).findViewById(R.id.body_rl).isShown());

		// Clicking the header loads the article's HTML into a `WebView` inside the row, so
		// `loadedHtml` searches from that row.
		toc.getChildAt(0).findViewById(R.id.header_rl).performClick();
		assertTrue(HomeSupport.loadedHtml(toc.getChildAt(0)).contains("Statins lowered major cardiac events"));
	}

	/** Leaving the journal category's add/remove page ends the index and starts the sync that refreshes it. */
	@Test
	public void leavingTheAddRemovePageSyncsTheJournals() throws Exception {
		MainActivity main = HomeSupport.home();
		IndexActivity index = HomeSupport.open(main, "Journals");
		// The add/remove button starts a `WebActivity`, which the test finishes itself.
		index.findViewById(R.id.add_remove_journal_b).performClick();
		WebActivity page = HomeSupport.next(index, WebActivity.class);
		page.finish();

		// Results are passed back one level at a time. The page's result ends the index, and the
		// index's result makes `main` start a sync.
		HomeSupport.returnResult(page, index);
		assertTrue(index.isFinishing());
		HomeSupport.returnResult(index, main);
		assertEquals(SyncActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Tapping a selected drug in the interactions list drops it, its interaction and its check. */
	@Test
	public void droppingASelectedDrugDropsItsInteraction() throws Exception {
		IndexActivity index = HomeSupport.open(HomeSupport.home(), "Drug Interactions");
		ListView drugs = index.findViewById(R.id.drugs_list_view);
		Button show = index.findViewById(R.id.interaction_show_button);
		ListView found = index.findViewById(R.id.interactions_list_view);
		// The position is kept so the check can be verified after the drug is dropped.
		int warfarin = HomeSupport.position(drugs, "Warfarin");
		drugs.performItemClick(null, HomeSupport.position(drugs, "Digoxin"), 0);
		drugs.performItemClick(null, warfarin, 0);
		show.performClick();
		// Digoxin and Warfarin make one interaction, shown in the count row.
		assertEquals("1 interaction found", String.valueOf(found.getAdapter().getItem(0)));

		// The selected drug's row in the found list is looked up by its exact text.
		found.performItemClick(null, HomeSupport.position(found, "Warfarin"), 0);
		assertEquals("0 interactions found", String.valueOf(found.getAdapter().getItem(0)));
		assertEquals("No interactions", show.getText().toString());
		// Dropping the drug here also clears its check in the drugs list.
		assertFalse(drugs.isItemChecked(warfarin));
		// Back steps from the interactions back to the drugs
		assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Child 0 of the flipper is the drugs page. `onKeyDown` returning true means the key was
		// handled.
		assertEquals(0, HomeSupport.find(index.getWindow().getDecorView(), ViewFlipper.class).getDisplayedChild());
	}
}
