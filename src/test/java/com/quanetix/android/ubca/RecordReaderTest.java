/*
 * Robolectric tests of the record reader against a stub server, which is started and synced with
 * SyncSupport.KEY before each test and stopped after it. Each test opens an index record in
 * RecordActivity through RecordSupport and checks titles and page markup after links are tapped.
 * They also cover the sections, crosslinks and recently viewed popups, and the image, video and
 * audio screens fed from server files. Other tests check CME answers kept in keep.db until the
 * next sync uploads them, and mail, phone and web links that go to other apps.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.RecordSupport.indexRecord;
import static com.quanetix.android.ubca.RecordSupport.open;
import static com.quanetix.android.ubca.RecordSupport.page;
import static com.quanetix.android.ubca.RecordSupport.popupList;
import static com.quanetix.android.ubca.RecordSupport.rows;
import static com.quanetix.android.ubca.RecordSupport.tap;
import static com.quanetix.android.ubca.RecordSupport.title;
import static com.quanetix.android.ubca.RecordSupport.waitFor;
import static com.quanetix.android.ubca.RecordSupport.waitShown;
import static com.quanetix.android.ubca.RecordSupport.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordReaderTest {
	/**
	 * A new stub server for each test, started in sync and stopped in stop.
	 */
	private StubServer server;
	/**
	 * The Robolectric application, used for the files directory and database paths.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sync() throws Exception {
		server = SyncSupport.startServer();
		// Runs before every test so the records, images and keep.db used below come from synced
		// content.
		SyncSupport.sync(SyncSupport.KEY);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void recordShowsAndItsLinkOpensAnotherThatBackLeaves() {
		// Opens record 1001 of the Demo category, whose title is "Title".
		RecordActivity activity = open(indexRecord("Demo", 1001));
		assertEquals("Title", title(activity));
		assertTrue(page(activity).contains("Hello"));

		// An ap: link names another record by id, here 1002.
		tap(activity, "ap:1002");
		waitShown(activity);
		assertEquals("Next", title(activity));
		assertTrue(page(activity).contains("The next record of the demo category."));

		// Back returns to the previous record instead of finishing the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitShown(activity);
		assertEquals("Title", title(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void recordOpenedFromTheIndexLoadsItsFirstPage() {
		RecordActivity activity = open(indexRecord("Demo", 1001));
		// A record's first page loads as ap:<id>-0#page0.
		assertEquals("ap:1001-0#page0", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void sectionsListsTheRecordsSectionsAndATapScrollsToOne() {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		activity.findViewById(R.id.sections_b).performClick();
		ListView list = popupList(R.id.sections_lv);
		// Record 1003 has three sections, listed in this order.
		assertEquals(Arrays.asList("Overview", "Images", "Media"), rows(list, R.id.list_item_tv));

		// Row 2 scrolls to anchor #page2, so a section's row index and its page anchor match.
		shadowOf(list).performItemClick(2);
		assertEquals("ap:1003-0#page2", shadowOf(webView(activity)).getLastLoadedUrl());
		assertTrue(page(activity).contains("<a name=\"page2\""));
	}

	@Test
	public void crosslinksListsTheRelatedRecords() {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		activity.findViewById(R.id.crosslinks_b).performClick();
		ListView list = popupList(R.id.crosslinks_lv);
		// The crosslinks popup lists records by title, here "Next" before "Title".
		assertEquals(Arrays.asList("Next", "Title"), rows(list, R.id.record_list_item_tv));

		shadowOf(list).performItemClick(0);
		waitShown(activity);
		assertEquals("Next", title(activity));
	}

	@Test
	public void titleTapListsTheRecordsViewed() {
		RecordActivity activity = open(indexRecord("Demo", 1001));
		tap(activity, "ap:1002");
		waitShown(activity);
		activity.findViewById(R.id.record_title_tv).performClick();
		ListView list = popupList(R.id.recently_viewed_lv);
		// Records are listed in the order they were viewed: 1001 ("Title") and then 1002 ("Next").
		assertEquals(Arrays.asList("Title", "Next"), rows(list, R.id.record_list_item_tv));

		shadowOf(list).performItemClick(0);
		waitShown(activity);
		assertEquals("Title", title(activity));
	}

	@Test
	public void imageLinkOpensImageActivityShowingTheImage() throws Exception {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		// The link img:200:figure.png is stored as images/200-figure.png: the id, a hyphen, then
		// the file name.
		File stored = new File(app.getFilesDir(), "images/200-figure.png");
		// the page markup shows the image inline from the stored copy
		assertTrue(page(activity).contains("<img src=\"file://" + stored.getPath() + "\">"));

		tap(activity, "img:200:figure.png");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the image screen is built from it here.
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		String shown = shadowOf((WebView) image.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		assertEquals("<html><body><img src=\"file://" + stored.getPath() + "\"></body></html>", shown);
		// The stored copy matches the stub server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/images/figure.png").toPath()), Files.readAllBytes(stored.toPath()));
		// The stored file decodes as a bitmap 8 pixels wide.
		assertEquals(8, BitmapFactory.decodeFile(stored.getPath()).getWidth());
	}

	@Test
	public void videoLinkOpensVideoActivityPlayingTheServersFile() throws Exception {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		// An http link ending in .mp4 opens the video screen.
		tap(activity, server.baseUrl() + "media/clip.mp4");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		VideoView view = video.get().findViewById(R.id.media_player_vv);
		// Playback starts only after the download finishes, so the test waits for it.
		waitFor(() -> view.isPlaying());
		// The player plays the downloaded local copy, checked against the server's file.
		File file = new File(shadowOf(view).getVideoPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/media/clip.mp4").toPath()), Files.readAllBytes(file.toPath()));

		// leaving the screen stops the playback
		video.pause();
		assertFalse(view.isPlaying());
	}

	@Test
	public void videoThatFailsToDownloadOrWhoseScreenIsLeftFirstDoesNotPlay() throws Exception {
		// a file the server lacks shows the player's error
		VideoActivity missing = Robolectric.buildActivity(VideoActivity.class,
				new Intent().putExtra(ExtraKey.url.name(), server.baseUrl() + "media/missing.mp4")).setup().get();
		// The loading view is hidden once the download ends, whether it failed or not.
		waitFor(() -> missing.findViewById(R.id.media_player_loading_rl).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, missing.findViewById(R.id.media_player_error_tv).getVisibility());
		assertFalse(((VideoView) missing.findViewById(R.id.media_player_vv)).isPlaying());

		// the screen is left while the file downloads: it does not start playing when it arrives
		ActivityController<VideoActivity> left = Robolectric.buildActivity(VideoActivity.class,
				new Intent().putExtra(ExtraKey.url.name(), server.baseUrl() + "media/clip.mp4")).create();
		// Paused right after create, before the download can finish.
		left.pause();
		waitFor(() -> left.get().findViewById(R.id.media_player_loading_rl).getVisibility() == View.GONE);
		// Once the download has ended, the paused screen is still not playing.
		assertFalse(((VideoView) left.get().findViewById(R.id.media_player_vv)).isPlaying());
	}

	@Test
	public void audioLinkPlaysTheFileItsPageNames() throws Exception {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		// The audio file is saved as ubAudio.wav in the base data directory, whatever name the
		// link gives.
		File file = new File(UBActivity.getBaseDataDir(app), "ubAudio.wav");
		// the host's media player knows the file's length, as a device's decoder would tell
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(250, 0));
		// A media/play link with cmd=audio plays the file named by f, here sound.wav from the
		// server.
		tap(activity, server.baseUrl() + "media/play?cmd=audio&f=sound.wav");
		// the player's controls work once the file is downloaded and playing
		waitFor(() -> {
			View playPause = activity.popupDialog.findViewById(R.id.media_audio_play_pause_ib);
			return playPause.hasOnClickListeners() && activity.popupDialog.findViewById(R.id.media_player_audio_rl).getVisibility() == View.VISIBLE;
		});
		// The downloaded file matches the server's sound.wav byte by byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/media/sound.wav").toPath()), Files.readAllBytes(file.toPath()));
		activity.popupDialog.dismiss();
	}

	@Test
	public void cmeAnswersAreKeptAndSentWithTheNextSync() throws Exception {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		// A RoboMenu lets the options menu be built and searched without a real action bar.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem cme = menu.findMenuItem("CME Questions");
		assertNotNull(cme);
		activity.onOptionsItemSelected(cme);
		// The CME form's web view is the first child of the first child of the popup's content
		// view.
		WebView form = (WebView) ((LinearLayout) ((ViewGroup) activity.popupDialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(form).getLastLoadData().data.contains("<form action=\"cme:submit\""));

		// the form's submission, as the host's WebView hands it to the client
		String submission = "cme:submit?q1=b";
		// True means the client handled the submission instead of letting the web view load it.
		assertTrue(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, submission));
		ShadowLooper.idleMainLooper();
		// A thank-you alert confirms the answers were taken.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Thank you!"));
		try (SQLiteDatabase keep = SQLiteDatabase.openDatabase(app.getDatabasePath("keep.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor rows = keep.rawQuery("SELECT command FROM KEEP_TABLE", null)) {
			assertTrue(rows.moveToFirst());
			// the answers, as the app writes them for the sync's upload
			assertTrue(rows.getString(0), rows.getString(0).endsWith("|<submit+id=\"201\"><q1>b</q1></submit>"));
		}

		// the next sync sends them to the server, and keep.db is emptied
		SyncSupport.sync(SyncSupport.KEY);
		// Exactly one kept command is uploaded by the next sync.
		assertEquals(1, server.sync.kept.size());
		// The server gets the command with "+" turned into a space: "submit+id" in keep.db arrives
		// as "submit id".
		assertTrue(server.sync.kept.get(0), server.sync.kept.get(0).endsWith("|<submit id=\"201\"><q1>b</q1></submit>"));
		try (SQLiteDatabase keep = SQLiteDatabase.openDatabase(app.getDatabasePath("keep.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor rows = keep.rawQuery("SELECT command FROM KEEP_TABLE", null)) {
			// After the upload, keep.db has no rows left.
			assertEquals(0, rows.getCount());
		}
	}

	@Test
	public void mailPhoneAndWebLinksGoToTheirApps() {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		// A mailto link's subject and body are URL-decoded, so "A%20note" becomes "A note".
		tap(activity, "mailto:editor@publisher.example?subject=Reader&body=A%20note");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Mail goes out as ACTION_SEND wrapped in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Reader", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A note", mail.getStringExtra(Intent.EXTRA_TEXT));
		// a mail link without subject and body leaves both empty
		tap(activity, "mailto:editor@publisher.example");
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A tel: link opens the dialer with the same URI, without calling.
		tap(activity, "tel:5550123");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550123", dial.getDataString());

		// A plain http page that is not media opens in an outside viewer.
		tap(activity, server.baseUrl() + "about.html");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(server.baseUrl() + "about.html", web.getDataString());
	}

	@Test
	public void linkToARecordTheContentLacksShowsTheAppsError() {
		RecordActivity activity = open(indexRecord("Demo", 1003));
		// Record 4711 is not in the synced content.
		tap(activity, "ap:4711");
		waitShown(activity);
		// The page shows the app's no-info message followed by the missing id, and the activity
		// stays open.
		assertTrue(page(activity).contains(activity.getString(R.string.no_info_msg_1) + "<br>id: 4711"));
		assertFalse(activity.isFinishing());
	}
}
