/*
 * Checks that syncing key "MEDL2020" puts a "MEDLINE Search" category on the home screen, and that
 * clicking its row starts `MedlineActivity`. It then checks that a search for "warfarin" there
 * lists the sample citations' PMIDs in order. The view lookups, polling and searching come from
 * `MedlineSupport`'s static helpers.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.MedlineSupport.await;
import static com.quanetix.android.ubca.MedlineSupport.pmids;
import static com.quanetix.android.ubca.MedlineSupport.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** MEDLINE search from MainActivity's MEDLINE category, after a sync of the sample content. */
@RunWith(RobolectricTestRunner.class)
public class MedlineCategoryTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = SyncSupport.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void medlineCategoryOpensTheFormAndSearches() throws Exception {
		// The sync runs before launch, so the home screen lists the category.
		SyncSupport.sync("MEDL2020");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
		await(() -> MedlineSupport.withText(main.getWindow().getDecorView(), "MEDLINE Search") != null);
		ListView categories = MedlineSupport.first(main.getWindow().getDecorView(), ListView.class);
		// Only laid-out rows are searched. A row's adapter position is the first visible position
		// plus its child index.
		for (int i = 0; i < categories.getChildCount(); i++) {
			if (texts(categories.getChildAt(i)).contains("MEDLINE Search")) {
				int position = categories.getFirstVisiblePosition() + i;
				// Unlike `HomeSupport.open`, this passes the row view and its real item id.
				categories.performItemClick(categories.getChildAt(i), position, categories.getItemIdAtPosition(position));
			}
		}
		MedlineActivity medline = (MedlineActivity) MedlineSupport.next(main);
		await(() -> texts(medline.getWindow().getDecorView()).contains("Classic Search"));
		// The PMIDs must match exactly and in this order.
		assertEquals(Arrays.asList("90000001", "90000002"), pmids(MedlineSupport.search(medline, "warfarin")));
	}
}
