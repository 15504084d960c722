/*
 * Runs each scenario against a stub server started before and stopped after every test, usually
 * after SyncSupport.sync has loaded the sample content with KEY. Menu tests read and click the
 * options menu through MenusPromptsSupport, then follow the chain of activities with HomeSupport,
 * handing finished activities' results back by hand. Prompt tests count the dialogs that each
 * simulated launcher start shows, changing AppSettings or the served content between starts. The
 * remaining tests build WebActivity and TestActivity directly from intents.
 */
package com.quanetix.android.ubca;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The options menu (About, Home, Browse), the rating and update prompts of an app start,
 * the storage notice, the web screen and the test screen; on the sample content (key BROWSE42:
 * categories Demo, Drugs and Empty; resource 1400 an About abstract).
 */
@RunWith(RobolectricTestRunner.class)
public class MenusPromptsTest {
	private static final String KEY = "BROWSE42";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Not final because one test replaces it with the server publish returns, so stopServer stops
	 * whichever one is running.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = SyncSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The home screen's menu has About: the version, and an abstract whose link opens its record. */
	@Test
	public void homeMenuAboutShowsTheVersionAndItsLinkOpensTheRecord() throws Exception {
		SyncSupport.sync(KEY);
		MainActivity main = HomeSupport.home();
		// On the home screen the menu holds About and nothing else.
		assertEquals(singletonList("About"), MenusPromptsSupport.menu(main));
		MenusPromptsSupport.choose(main, "About");

		Dialog about = ShadowDialog.getLatestDialog();
		// The expected title is built from the installed versionName, so the check follows
		// whatever build runs.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("UB Clinical Reference Build " + version,
				((TextView) about.findViewById(R.id.about_text_app_name)).getText().toString());
		WebView abstracts = about.findViewById(R.id.about_text_abt_resource);
		// The abstract is loaded as HTML data, not a URL, and its links use the l: scheme followed
		// by a record id.
		assertTrue(shadowOf(abstracts).getLastLoadData().data.contains("<a href=\"l:1002\">Demo: the next record</a>"));
		// Passing the link to the client stands in for a tap; main then starts RecordActivity for
		// record 1002.
		shadowOf(abstracts).getWebViewClient().shouldOverrideUrlLoading(abstracts, "l:1002");
		RecordActivity record = HomeSupport.next(main, RecordActivity.class);
		assertTrue(HomeSupport.loadedHtml(record.getWindow().getDecorView()).contains("The next record of the demo category."));
	}

	/** On a category's index, Browse lists the categories and opens the chosen one; Home returns home. */
	@Test
	public void innerScreenBrowseOpensTheChosenCategoryAndHomeReturnsHome() throws Exception {
		SyncSupport.sync(KEY);
		MainActivity main = HomeSupport.home();
		IndexActivity demo = HomeSupport.open(main, "Demo");
		assertEquals(asList("Home", "Browse"), MenusPromptsSupport.menu(demo));
		MenusPromptsSupport.choose(demo, "Browse");

		ListView browse = ShadowDialog.getLatestDialog().findViewById(R.id.browse_lv);
		// The row is found by its full text, Drugs(7), as the dialog shows it.
		browse.performItemClick(null, HomeSupport.position(browse, "Drugs(7)"), 0);
		SyncSupport.idle();
		// Browse does not open Drugs itself. The Demo index finishes, and its result, handed back
		// to main, makes main start the Drugs index.
		assertTrue(demo.isFinishing());
		HomeSupport.returnResult(demo, main);
		IndexActivity drugs = HomeSupport.next(main, IndexActivity.class);
		assertEquals("Drugs", ((Category) drugs.getIntent().getParcelableExtra(ExtraKey.category.name())).getName());

		// Home also finishes the inner screen. Once its result reaches main, nothing new starts
		// and main keeps showing its category list.
		MenusPromptsSupport.choose(drugs, "Home");
		assertTrue(drugs.isFinishing());
		HomeSupport.returnResult(drugs, main);
		SyncSupport.idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(!main.isFinishing() && main.findViewById(R.id.cats_rl).isShown());
	}

	/**
	 * After an in-app login the ninth start asks for a rating; Remind later asks again four starts
	 * on; No thanks ends the prompts.
	 */
	@Test
	public void ratingPromptOnTheNinthStartAgainFourAfterRemindLaterNoneAfterNoThanks() throws Exception {
		MenusPromptsSupport.loginSync(KEY);
		// Eight quiet starts after the login; the ninth start's first dialog is the rating prompt.
		for (int start = 1; start < 9; start++) assertEquals(0, MenusPromptsSupport.prompts().size());
		Dialog rating = MenusPromptsSupport.prompts().get(0);
		assertEquals(app.getString(R.string.review_app_msg_1) + " UB Clinical Reference" + app.getString(R.string.review_app_msg_2),
				((TextView) rating.findViewById(R.id.rating_msg_tv)).getText().toString());
		rating.findViewById(R.id.remind_me_later_b).performClick();
		SyncSupport.idle();

		// After Remind later, three starts stay quiet and the fourth asks again.
		for (int start = 1; start < 4; start++) assertEquals(0, MenusPromptsSupport.prompts().size());
		rating = MenusPromptsSupport.prompts().get(0);
		rating.findViewById(R.id.no_thanks_b).performClick();
		SyncSupport.idle();
		// After No thanks, even nine more starts show nothing.
		for (int start = 1; start <= 9; start++) assertEquals(0, MenusPromptsSupport.prompts().size());
	}

	/** Without the in-app login (the in-app build's login method is empty) no start asks for a rating. */
	@Test
	public void noRatingPromptWithoutTheInAppLogin() throws Exception {
		SyncSupport.sync(KEY);
		for (int start = 1; start <= 9; start++) assertEquals(0, MenusPromptsSupport.prompts().size());
	}

	/** A month on, an unchanged server profile asks nothing; a changed one offers the update, which syncs. */
	@Test
	public void changedServerProfileOffersTheUpdateWhichStartsTheSync() throws Exception {
		SyncSupport.sync(KEY);
		AppSettings settings = AppSettings.getInstance(app);
		// 31 days before now in milliseconds: 31 × 24 × 60 × 60 × 1000 = 2,678,400,000. That puts
		// the last sync over a month ago. The L suffix keeps the product from overflowing int,
		// whose limit is 2,147,483,647.
		settings.setProperty("lastsync", "" + (System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
		settings.save(app);
		// The server is unchanged so far, so this start shows no prompt.
		assertEquals(0, MenusPromptsSupport.prompts().size());

		// Bumps the Demo category's version in the served copy, so the next start sees a changed
		// profile.
		server = MenusPromptsSupport.publish(server, "categories/Demo.txt", "version: 1", "version: 2");
		MainActivity main = MenusPromptsSupport.start();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.new_update_avail_message), shadowOf(update).getMessage().toString());
		// Accepting the update makes main start SyncActivity.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SyncSupport.idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
	}

	/** About's Clear data erases the app's data and restarts it, which then hands over to the sync. */
	@Test
	public void aboutClearDataErasesTheDataAndTheRestartedAppSyncsAgain() throws Exception {
		SyncSupport.sync(KEY);
		MainActivity main = HomeSupport.home();
		MenusPromptsSupport.choose(main, "About");
		ShadowDialog.getLatestDialog().findViewById(R.id.clear_data_b).performClick();
		// Clear data first asks for confirmation; the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SyncSupport.idle();
		assertTrue(main.isFinishing());
		// Both the settings file and the base data directory must be gone.
		assertFalse(new File(UBActivity.getAppDataPath(app) + "unbound.properties").exists());
		assertFalse(new File(UBActivity.getBaseDataDir(app)).exists());

		Intent restart = shadowOf(main).getNextStartedActivity();
		// The restart intent is replayed by hand. With the data erased, the fresh main hands over
		// to SyncActivity.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		SyncSupport.idle();
		assertEquals(SyncActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** With the storage card read-only the app shows only the storage notice, whose Exit ends it. */
	@Test
	public void readOnlyStorageShowsTheNoticeAndExitEndsTheApp() throws Exception {
		// Read-only external storage makes the start show only the no_storage_media alert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		MainActivity main = MenusPromptsSupport.start();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_storage_media), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SyncSupport.idle();
		assertTrue(main.isFinishing());
	}

	/** The web screen, as a MEDLINE link opens it, shows the page's URL, and Done closes it. */
	@Test
	public void webScreenOpensTheUrlAndDoneClosesIt() throws Exception {
		String url = server.baseUrl() + "support?svar=a%7Cub";
		Intent intent = new Intent(app, WebActivity.class).putExtra(ExtraKey.url.name(), url)
				.putExtra(ExtraKey.category.name(), new MedlineCategory("MEDLINE Search", app));
		// visible() attaches the window so the web view and the Done button are laid out.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().visible().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		web.findViewById(R.id.done_b).performClick();
		assertTrue(web.isFinishing());
	}

	/** The test screen builds from its intent; its web view button puts an empty web view in its place. */
	@Test
	public void testScreenWebViewButtonShowsAWebView() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		test.findViewById(R.id.test_webview_b).performClick();
		// The content root's first child is checked because the button puts the web view in place
		// of the layout.
		assertTrue(((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
	}

	/** The test screen's Test sync syncs the test account from the test host; its thread lands Demo in Ubub's cats.db. */
	@Test
	public void testScreenTestSyncLandsTheTestAccountsCategories() throws Exception {
		TestActivity test = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
		test.findViewById(R.id.test_sync_b).performClick();
		// cats.db in the Ubub data directory under base_data_dir.
		File cats = new File(UBActivity.getDataDirPath(app.getString(R.string.base_data_dir), "Ubub"), "cats.db");
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(cats.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			// The sync runs on its own thread, so the test idles up to 600 times until the cats
			// table has a row.
			for (int i = 0; i < 600 && DatabaseUtils.queryNumEntries(db, "cats") == 0; i++) SyncSupport.idle();
			// group_concat joins every name with commas, so getting exactly Demo means the table
			// holds a single category named Demo.
			assertEquals("Demo", DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM cats", null));
		}
	}
}
