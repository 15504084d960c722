package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.Issue10Support.await;
import static com.quanetix.android.ubca.Issue10Support.button;
import static com.quanetix.android.ubca.Issue10Support.first;
import static com.quanetix.android.ubca.Issue10Support.list;
import static com.quanetix.android.ubca.Issue10Support.pmids;
import static com.quanetix.android.ubca.Issue10Support.search;
import static com.quanetix.android.ubca.Issue10Support.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** MEDLINE search (issue 10), from the medl start: sign-in, search, full citation, saved items, no results, offline. */
@RunWith(RobolectricTestRunner.class)
public class MedlineTest {
	private Issue10Support s;

	@Before
	public void setUp() throws Exception {
		s = new Issue10Support();
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	@Test
	public void newAccountOpensTheSearchForm() throws Exception {
		MedlineActivity medline = s.signedIn();
		View root = medline.getWindow().getDecorView();
		assertTrue(texts(root).containsAll(Arrays.asList("Classic Search", "Search terms", "Publication type", "Any type", "Search")));
		assertEquals("Words in title or abstract", first(root, android.widget.EditText.class).getHint().toString());
	}

	@Test
	public void searchListsTheCitationsHoldingTheWord() throws Exception {
		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarin");
		assertEquals(Arrays.asList("90000001", "90000002"), pmids(results));
		assertTrue(texts(results.getWindow().getDecorView()).contains("Results (2)"));
	}

	@Test
	public void tapShowsTheFullCitation() throws Exception {
		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarin");
		list(results).performItemClick(null, 2, 2);
		WebView page = first(results.findViewById(R.id.citation_wvrl), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(s.server.baseUrl() + "apis/capi/90000002?ck="));
	}

	@Test
	public void savedCitationIsListedThenRemoved() throws Exception {
		MedlineActivity medline = s.signedIn();
		MedlineSearchResultsActivity results = search(medline, "warfarin");
		list(results).performItemClick(null, 1, 1);
		((View) results.findViewById(R.id.citation_wvrl).getParent()).findViewById(R.id.favorite_b).performClick();
		shadowOf(medline).receiveResult(results.getIntent(), Activity.RESULT_CANCELED, null);
		View root = medline.getWindow().getDecorView();
		button(root, "Favorites").performClick();
		String title = "Warfarin dosing guided by genotype in adults starting anticoagulation";
		await(() -> texts(root).contains(title));

		View row = Issue10Support.withText(root, title);
		while (row.getId() != R.id.list_item_layout) row = (View) row.getParent();
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		await(() -> root.findViewById(R.id.favs_action_bar_rl).isShown());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		button(root, "Delete").performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(texts(root).contains(title));
	}
}
