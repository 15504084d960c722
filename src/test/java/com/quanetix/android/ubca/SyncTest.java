/*
 * Checks the sync end to end against the StubServer that each test starts in start and stops in
 * stop. It covers the files, settings and licence report a sync leaves, and the restart OK
 * triggers. It also covers the refusal when no key is stored, the assets the sync screen uses, the
 * messages for a wrong key, a bare OK profile, an unanswering server and no network, and that an
 * unchanged database is not fetched twice. dataDir and message read the app's data directory and
 * the newest alert dialog's text.
 */
package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quanetix.android.ubca.license.LicenseStatus;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = SyncSupport.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private File dataDir() {
		// Built the way the app builds it, from base_data_dir and the creator id, so the checks
		// look where the sync wrote.
		return new File(UBActivity.getDataDirPath(app.getString(R.string.base_data_dir), AppSettings.getCreatorId(app)));
	}

	private String message() {
		// Reads only the most recent alert dialog, so call it right after the dialog in question
		// appears.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void syncLandsTheContentAndOkRestartsTheApp() throws Exception {
		SyncActivity sync = SyncSupport.sync(SyncSupport.KEY);
		for (String file : new String[] {"cats.db", "res.db", "versions.db", "5.db", "i_Demo_UBca.pdb", "z_Demo_UBca.pdb"}) {
			// File.length returns 0 for a missing file, so absence and emptiness fail the same
			// check.
			assertTrue(file, new File(dataDir(), file).length() > 0);
		}
		AppSettings settings = AppSettings.getInstance(app);
		assertEquals("true", settings.getProperty("donesyncing"));
		assertTrue(settings.getProperty("lastsync").length() > 0);
		assertTrue(new File(UBActivity.getAppDataPath(app) + "profilefile").length() > 0);
		// the licence check's report reached the fixed host that the hosts setting points here
		assertEquals(1, server.registrations.licenceReports.size());
		// Only the start of the report body is checked: the customer key, then the inv field.
		assertTrue(server.registrations.licenceReports.get(0).startsWith("ckey=" + SyncSupport.KEY + "&inv="));

		((Button) sync.findViewById(R.id.sync_cancel_b)).performClick();
		// One idle lets the work posted by the click run before the next started activity is read.
		SyncSupport.idle();
		Intent restart = shadowOf(sync).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		SyncSupport.idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Once the sync is done, the restarted MainActivity must not send the user to SyncActivity
		// again; starting nothing at all also passes.
		assertTrue(next == null || !SyncActivity.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void theLicenceCheckRefuses() throws Exception {
		// No customer key is stored in this test; startServer only set base_url and the device id.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		SyncSupport.idle();
		// The intent MainActivity sent is used as it is, so SyncActivity starts with whatever
		// extras the app gave it.
		Intent toSync = shadowOf(main).getNextStartedActivity();
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, toSync).setup().get();
		// Same bounded wait as SyncSupport.startSync, but here the refused status is left in
		// place.
		for (int i = 0; i < 100 && sync.licenseChecker.status == null; i++) SyncSupport.idle();
		assertEquals(LicenseStatus.NOT_LICENSED, sync.licenseChecker.status);
		assertEquals(app.getString(R.string.app_valid_msg_2), message());
		assertFalse(new File(dataDir(), "5.db").exists());
	}

	/** After a sync the sync screen shows its page from the APK's assets, where the record pages' stylesheet is too. */
	@Test
	public void syncScreenPageAndRecordStylesheetComeFromTheAssets() throws Exception {
		SyncActivity sync = SyncSupport.sync(SyncSupport.KEY);
		assertEquals("file:///android_asset/us-sync.html", shadowOf((WebView) sync.findViewById(R.id.sync_wv)).getLastLoadedUrl());
		for (String asset : new String[] {"us-sync.html", "rec_style.css"}) {
			try (InputStream in = app.getAssets().open(asset)) {
				// AssetManager.open throws for a missing asset, and reading one byte shows the
				// asset is not empty.
				assertTrue(asset, in.read() >= 0);
			}
		}
	}

	/**
	 * A wrong key shows the server's bad-key message, a profile reply of just OK the bad-profile
	 * message, a server that does not answer the empty-reply message; no network, the
	 * no-connection dialog.
	 */
	@Test
	public void wrongKeyBadProfileNoReplyAndNoNetwork() throws Exception {
		SyncActivity sync = SyncSupport.sync("WRONG-KEY");
		assertEquals(app.getString(R.string.error_bad_key_msg),
				((TextView) sync.findViewById(R.id.sync_phase_text_view)).getText().toString());
		// A failed sync must leave donesyncing unset.
		assertNull(AppSettings.getInstance(app).getProperty("donesyncing"));

		// Port 0 lets the system choose a free port, which is read back below to build base_url.
		HttpServer okOnly = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		okOnly.createContext("/", exchange -> {
			// A content length of 2 matches the two bytes of OK, so the whole reply is exactly OK.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
		});
		okOnly.start();
		AppSettings settings = AppSettings.getInstance(app);
		settings.setProperty("base_url", "http://127.0.0.1:" + okOnly.getAddress().getPort() + "/");
		settings.save(app);
		sync = SyncSupport.sync(SyncSupport.KEY);
		// Stopped at once, with no delay, after its sync has ended.
		okOnly.stop(0);
		assertEquals(app.getString(R.string.error_bad_profile_msg),
				((TextView) sync.findViewById(R.id.sync_phase_text_view)).getText().toString());

		server.stop();
		// base_url still points at the stopped okOnly port, and the StubServer is now stopped too,
		// so this sync gets no reply.
		sync = SyncSupport.sync(SyncSupport.KEY);
		assertEquals(app.getString(R.string.error_zero_length_msg),
				((TextView) sync.findViewById(R.id.sync_phase_text_view)).getText().toString());
		assertNull(AppSettings.getInstance(app).getProperty("donesyncing"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app sees as no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Built directly rather than through SyncSupport, since only the dialog it shows is
		// checked.
		Robolectric.buildActivity(SyncActivity.class).setup();
		SyncSupport.idle();
		assertEquals(app.getString(R.string.no_connection_msg), message());
	}

	/** The profile's category line lands in cats.db; a database of unchanged version is not fetched again. */
	@Test
	public void profileParsingAndDatabaseVersions() throws Exception {
		SyncSupport.sync(SyncSupport.KEY);
		SQLiteDatabase cats = SQLiteDatabase.openDatabase(new File(dataDir(), "cats.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The profile's one category line must give exactly one row, spread over name, version,
		// catcode, metaid and cattype.
		try (Cursor c = cats.rawQuery("SELECT name, version, catcode, metaid, cattype FROM cats", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Demo|1|5|1|1", c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "|" + c.getInt(4));
			assertEquals(1, c.getCount());
		} finally {
			cats.close();
		}

		File db = new File(dataDir(), "5.db");
		// Overwriting 5.db with four bytes marks it. If the next sync fetched it again, these
		// bytes would be replaced.
		Files.write(db.toPath(), "kept".getBytes());
		SyncSupport.sync(SyncSupport.KEY);
		assertEquals("kept", new String(Files.readAllBytes(db.toPath())));
		assertTrue(db.delete());
		// After deletion the file is fetched again although its version is unchanged, and the
		// downloaded database is over 100 bytes.
		SyncSupport.sync(SyncSupport.KEY);
		assertTrue(db.length() > 100);
	}
}
