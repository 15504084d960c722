/*
 * Robolectric tests drive the MEDLINE screens end to end against the stub server held by a
 * MedlineSupport, which each test gets fresh and whose server is stopped afterwards. Most tests
 * start from a signed-in MedlineActivity, and the sign-in and account tests start from a plain
 * launch. Each test clicks views, sets text and calls WebView clients directly, then checks views,
 * started intents, dialogs and loaded URLs. Robolectric does not run started activities, so tests
 * hand results back with receiveResult or build the next activity themselves. Asynchronous work is
 * waited out with await or by idling the main looper.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.MedlineSupport.await;
import static com.quanetix.android.ubca.MedlineSupport.button;
import static com.quanetix.android.ubca.MedlineSupport.first;
import static com.quanetix.android.ubca.MedlineSupport.list;
import static com.quanetix.android.ubca.MedlineSupport.pmids;
import static com.quanetix.android.ubca.MedlineSupport.search;
import static com.quanetix.android.ubca.MedlineSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanetix.android.ubca.medline.SearchData;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * MEDLINE search from the medl start (MainActivity straight to MedlineActivity): sign-in, the
 * form, results, full citation, saved and recent items, share and export, graph view, voice query.
 */
@RunWith(RobolectricTestRunner.class)
public class MedlineTest {
	/**
	 * Support object holding the stub server, the application and the UI helpers; setUp replaces
	 * it before every test.
	 */
	private MedlineSupport s;

	@Before
	public void setUp() throws Exception {
		s = new MedlineSupport();
	}

	@After
	public void tearDown() {
		// Stops the server the support started, so each test's server lasts only for that test.
		s.server.stop();
	}

	@Test
	public void newAccountOpensTheSearchForm() throws Exception {
		MedlineActivity medline = s.signedIn();
		View root = medline.getWindow().getDecorView();
		// containsAll checks only that these labels are present, not their order.
		assertTrue(texts(root).containsAll(Arrays.asList("Classic Search", "Search terms", "Publication type", "Any type", "Search")));
		// The first EditText of the form is the search-terms field, identified here by its hint.
		assertEquals("Words in title or abstract", first(root, EditText.class).getHint().toString());
	}

	@Test
	public void searchListsTheCitationsHoldingTheWord() throws Exception {
		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarin");
		// assertEquals on a list, so the citations must come in this order as well as be complete.
		assertEquals(Arrays.asList("90000001", "90000002"), pmids(results));
		assertTrue(texts(results.getWindow().getDecorView()).contains("Results (2)"));
	}

	@Test
	public void tapShowsTheFullCitation() throws Exception {
		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarin");
		// Position 2 opens 90000002, and position 1 opens 90000001 in other tests, so citations
		// start at list position 1.
		list(results).performItemClick(null, 2, 2);
		WebView page = first(results.findViewById(R.id.citation_wvrl), WebView.class);
		// Only the prefix is compared, because the value of the ck parameter is not fixed by the
		// test.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(s.server.baseUrl() + "apis/capi/90000002?ck="));
	}

	@Test
	public void savedCitationIsListedThenRemoved() throws Exception {
		MedlineActivity medline = s.signedIn();
		MedlineSearchResultsActivity results = search(medline, "warfarin");
		list(results).performItemClick(null, 1, 1);
		((View) results.findViewById(R.id.citation_wvrl).getParent()).findViewById(R.id.favorite_b).performClick();
		// Robolectric does not return from the results screen by itself, so a cancelled result is
		// delivered to MedlineActivity to bring it back to the form.
		shadowOf(medline).receiveResult(results.getIntent(), Activity.RESULT_CANCELED, null);
		View root = medline.getWindow().getDecorView();
		button(root, "Favorites").performClick();
		String title = "Warfarin dosing guided by genotype in adults starting anticoagulation";
		// The favorites list fills asynchronously, so the test waits for the saved title to
		// appear.
		await(() -> texts(root).contains(title));

		View row = MedlineSupport.savedRow(root, title);
		// Presses the row without releasing it; the favorites action bar appears while the press
		// is held, and the test waits for it before sending UP.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		await(() -> root.findViewById(R.id.favs_action_bar_rl).isShown());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		button(root, "Delete").performClick();
		// Lets the deletion's posted work run before the list is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(texts(root).contains(title));
	}

	@Test
	public void savedSearchIsListedAndReopens() throws Exception {
		MedlineActivity medline = s.signedIn();
		MedlineSearchResultsActivity results = search(medline, "warfarin");
		// Here favorite_b sits on the results screen itself, so it saves the search rather than a
		// citation.
		results.findViewById(R.id.favorite_b).performClick();
		shadowOf(medline).receiveResult(results.getIntent(), Activity.RESULT_CANCELED, null);
		View root = medline.getWindow().getDecorView();
		button(root, "Favorites").performClick();
		// withText returns null until a view with that text exists, so this waits for the saved
		// search row.
		await(() -> MedlineSupport.withText(root, "warfarin") != null);
		MedlineSupport.savedRow(root, "warfarin").performClick();
		ShadowLooper.idleMainLooper();
		Intent reopened = shadowOf(medline).getNextStartedActivity();
		// The reopened search travels as a SearchData extra under ExtraKey.search_data, and its
		// "term" value must be the original query.
		assertEquals("warfarin", ((SearchData) reopened.getParcelableExtra(ExtraKey.search_data.name())).getValue("term"));
	}

	@Test
	public void searchWithoutMatchShowsTheNoResultsTextAndASpelling() throws Exception {
		// The misspelled term matches no citation, and the results screen shows a spelling
		// suggestion as tappable text.
		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarn");
		assertTrue(pmids(results).isEmpty());
		assertTrue(texts(results.getWindow().getDecorView()).contains("No citations were found for warfarn."));
		MedlineSupport.withText(results.getWindow().getDecorView(), "warfarin").performClick();
		// Tapping the suggestion "warfarin" reruns the search on the same screen until both
		// warfarin citations are listed.
		await(() -> pmids(results).size() == 2);
	}

	@Test
	public void searchWhileOfflineShowsTheNoConnectionDialog() throws Exception {
		MedlineActivity medline = s.signedIn();
		ConnectivityManager cm = (ConnectivityManager) medline.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		first(medline.getWindow().getDecorView(), EditText.class).setText("warfarin");
		button(medline.getWindow().getDecorView(), "Search").performClick();
		ShadowLooper.idleMainLooper();
		// No results activity is started; the no-connection dialog is shown instead.
		assertNull(shadowOf(medline).getNextStartedActivity());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(medline.getString(R.string.no_connection_msg)));
	}

	@Test
	public void formsFirstLoadedWithoutConnectionSayTheyNeedOne() throws Exception {
		// Launched without signing in, so the account buttons are still shown.
		Activity medline = s.launch();
		medline.findViewById(R.id.create_free_account_b).performClick();
		WebView page = first(medline.getWindow().getDecorView(), WebView.class);
		// The connection is cut after the account page is shown and before it is submitted, so the
		// search form that follows has no network for its first load.
		shadowOf((ConnectivityManager) medline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		s.submitAccountForm(page, "create", "ann@example.org", "pw1");
		// The expected message has two spaces after the period and must match exactly.
		await(() -> texts(medline.getWindow().getDecorView()).contains("Cannot load search form.  Make sure you have a connection."));
	}

	@Test
	public void viewedCitationIsListedUnderRecent() throws Exception {
		MedlineActivity medline = s.signedIn();
		MedlineSearchResultsActivity results = search(medline, "warfarin");
		// Viewing 90000002 ("Bleeding risk with warfarin ...") is what puts it under Recent.
		list(results).performItemClick(null, 2, 2);
		shadowOf(medline).receiveResult(results.getIntent(), Activity.RESULT_CANCELED, null);
		button(medline.getWindow().getDecorView(), "Recent").performClick();
		View recent = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		await(() -> texts(recent).contains("Bleeding risk with warfarin versus direct oral anticoagulants in older adults"));
		// Recent also lists the search term that led to the citation.
		assertTrue(texts(recent).contains("warfarin"));
	}

	@Test
	public void shareSendsTheServersCitationText() throws Exception {
		MedlineSearchResultsActivity results = openShare("Messaging");
		Intent sent = shadowOf(results).getNextStartedActivity();
		// openShare registered the app as "org.example." plus the lowercase label, so "Messaging"
		// gives "org.example.messaging".
		assertEquals("org.example.messaging", sent.getPackage());
		// The shared text is the citation text the server supplied for 90000001.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Warfarin dosing guided by genotype"));
	}

	@Test
	public void exportAttachesTheChosenFormat() throws Exception {
		MedlineSearchResultsActivity results = openShare("Dropbox");
		ListView formats = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// The export dialog offers four formats; position 2 is picked, and its file must hold the
		// PMID element.
		assertEquals(4, formats.getAdapter().getCount());
		formats.performItemClick(null, 2, 2);
		Intent sent = shadowOf(results).getNextStartedActivity();
		// The attachment is a file URI whose path is read straight from disk.
		File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<PMID>90000001</PMID>"));
	}

	/** With one share app of the given label installed, opens the first warfarin citation and picks that app to share it. */
	private MedlineSearchResultsActivity openShare(String label) throws Exception {
		// Registers one fake app for ACTION_SEND with text/plain, so the share picker lists
		// exactly this app.
		ResolveInfo app = new ResolveInfo();
		app.nonLocalizedLabel = label;
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.example." + label.toLowerCase();
		app.activityInfo.name = app.activityInfo.packageName + ".Share";
		shadowOf(s.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);

		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarin");
		// Position 1 opens 90000001, the genotype warfarin dosing citation.
		list(results).performItemClick(null, 1, 1);
		((View) results.findViewById(R.id.citation_wvrl).getParent()).findViewById(R.id.share_b).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Position 0 is the one app registered above.
		first(picker.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
		// Waits until the picker closes, so any dialog a test looks up next is the one that
		// followed the pick.
		await(() -> !picker.isShowing());
		return results;
	}

	@Test
	public void relatedLinkOpensTheGraphViewAndItsCitations() throws Exception {
		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarin");
		list(results).performItemClick(null, 1, 1);
		WebView page = first(results.findViewById(R.id.citation_wvrl), WebView.class);
		// Calls the page's client as a tap on the related-citations link would; the viewdb scheme
		// with t=related asks for the graph.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "viewdb://grapherence?id=90000001&t=related");
		Activity graph = MedlineSupport.next(results);
		assertEquals(WebActivity.class, graph.getClass());
		// The graph screen's title text "Related" shows once it has loaded.
		await(() -> texts(graph.getWindow().getDecorView()).contains("Related"));
		WebView graphPage = first(graph.getWindow().getDecorView(), WebView.class);
		// The graph image comes from apis/graph/<id>.svg on the server, here 90000001.svg.
		assertEquals(s.server.baseUrl() + "apis/graph/90000001.svg", shadowOf(graphPage).getLastLoadedUrl());
		// A viewcit link in the graph page picks citation 90000004 and finishes the graph screen.
		shadowOf(graphPage).getWebViewClient().shouldOverrideUrlLoading(graphPage, "viewcit://?id=90000004");
		ShadowLooper.idleMainLooper();
		assertTrue(graph.isFinishing());
		// Delivers the graph screen's result code and intent to the results screen by hand, as
		// Robolectric does not.
		shadowOf(results).receiveResult(graph.getIntent(), shadowOf(graph).getResultCode(), shadowOf(graph).getResultIntent());
		// The results screen then loads the chosen citation's apis/capi/90000004 page.
		await(() -> MedlineSupport.loadedUrls(results.getWindow().getDecorView()).stream().anyMatch(u -> u.contains("/apis/capi/90000004?")));
	}

	@Test
	public void searchLinkOfACitationPageOpensItsResultsThoughItsTitleHoldsAnAmpersand() throws Exception {
		MedlineSearchResultsActivity results = search(s.signedIn(), "warfarin");
		list(results).performItemClick(null, 1, 1);
		WebView page = first(results.findViewById(R.id.citation_wvrl), WebView.class);
		// the app adds the title of citation 90000003, "Metformin & lactic acidosis ...", to the link
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "searchdb://medline?id=90000003&cat=etiology");
		// The title must show with its "&" intact, so the ampersand was not taken as a query
		// separator on the way.
		await(() -> texts(results.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("Metformin & lactic acidosis")));
	}

	@Test
	public void spokenQueryFillsTheFirstField() throws Exception {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "org.example.speech";
		recognizer.activityInfo.name = "org.example.speech.Recognize";
		// Registers a speech recognizer so the mic button finds an activity to start.
		shadowOf(s.app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		MedlineActivity medline = s.signedIn();
		medline.findViewById(R.id.mic_b).performClick();
		Intent asked = shadowOf(medline).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// A recognizer returns its matches as a string list, and here "warfarin" is the only one.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("warfarin")));
		shadowOf(medline).receiveResult(asked, Activity.RESULT_OK, heard);
		// The heard text lands in the first field of the form.
		assertEquals("warfarin", first(medline.getWindow().getDecorView(), EditText.class).getText().toString());
	}

	@Test
	public void aboutScreenOpensTheSupportPage() throws Exception {
		MedlineActivity medline = s.signedIn();
		View root = medline.getWindow().getDecorView();
		button(root, "About").performClick();
		// Waits for the About text, which is shown asynchronously.
		await(() -> texts(root).contains(medline.getString(R.string.medl_about_text_3)));
		button(root, medline.getString(R.string.medl_button_text_3)).performClick();
		Activity page = MedlineSupport.next(medline);
		assertEquals(WebActivity.class, page.getClass());
		assertTrue(MedlineSupport.loadedUrls(page.getWindow().getDecorView()).contains(
				s.server.baseUrl() + "support?svar=a%7Cub&svar=c%7Cmedl_sup_an&akey=" + AppSettings.getInstance(medline).getActivationKey()));
	}

	@Test
	public void signInWithUnknownAccountShowsTheServersMessage() throws Exception {
		Activity medline = s.launch();
		medline.findViewById(R.id.sign_in_b).performClick();
		s.submitAccountForm(first(medline.getWindow().getDecorView(), WebView.class), "signin", "bob@example.org", "pw");
		// The server's reply arrives asynchronously, so the test waits until a dialog exists.
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The email address or password is not right."));
		// After the failure the sign-in button stays enabled for another try.
		assertTrue(medline.findViewById(R.id.sign_in_b).isEnabled());
		// No activation key is stored after a failed sign-in.
		assertEquals("", AppSettings.getInstance(medline).getActivationKey());
	}

	@Test
	public void formNeedsItsRequiredFieldAndSendsTheChosenLimit() throws Exception {
		MedlineActivity medline = s.signedIn();
		View root = medline.getWindow().getDecorView();
		// Search stays disabled until the required terms field has text.
		assertFalse(button(root, "Search").isEnabled());
		first(root, EditText.class).setText("adults");
		assertTrue(button(root, "Search").isEnabled());
		((View) MedlineSupport.withText(root, "Any type").getParent()).performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// Option 1 of the type list is "Review", which then replaces "Any type" on the form.
		options.performItemClick(null, 1, 1);
		assertTrue(texts(root).contains("Review"));
		MedlineSearchResultsActivity results = search(medline, "adults");
		// With the Review limit, seven citations match "adults".
		assertEquals(7, pmids(results).size());
		// The results screen echoes the query as sent, with the limit added as "AND Review[pt]".
		assertTrue(texts(results.getWindow().getDecorView()).contains("adults AND Review[pt]"));
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		MedlineSearchResultsActivity results = search(s.signedIn(), "adults");
		ListAdapter adapter = list(results).getAdapter();
		// The first page holds 20 citations.
		assertEquals(20, pmids(results).size());
		// Asking the adapter for its last row, as scrolling to the end would, triggers loading the
		// next page.
		adapter.getView(adapter.getCount() - 1, null, list(results));
		await(() -> pmids(results).size() > 20);
		// 24 distinct among 24 listed: the second page appended 4 citations and repeated none.
		assertEquals(24, new HashSet<>(pmids(results)).size());
		assertEquals(24, pmids(results).size());
	}
}
