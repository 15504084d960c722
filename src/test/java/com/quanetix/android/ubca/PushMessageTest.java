/*
 * Tests the app's handling of push messages end to end on the test host. Text messages become
 * notification 0, and a tap on it goes through NotifActivity to MainActivity. A sync registers the
 * push id with the server, and the host's unregistration removes it. A SYNC_FAVS message merges
 * favorites both ways without a notification, and leaving a running sync shows notification 12.
 * Messages arrive through PushMessageSupport.deliver, which runs the receiving service to
 * completion, so each assertion after it sees the finished result.
 */
package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.quanetix.android.ubca.gcm.GcmRegistration;
import com.quanetix.android.ubca.medline.Citation;
import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.MedlineDatabase;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's notifications are read back through this shadow by their id.
	 */
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class));

	/**
	 * A message with text shows it in a notification, also with an action that the app does not
	 * know; a tap relaunches the app for a sync.
	 */
	@Test
	public void messageNotifiesAndTapRelaunchesApp() throws Exception {
		PushMessageSupport.deliver(PushMessageSupport.RECEIVE, "msg", "Read the new guide", "action", "sync");
		assertEquals("Read the new guide", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		PushMessageSupport.deliver(PushMessageSupport.RECEIVE, "msg", "New chapters are ready", "action", "SYNC");

		// The second message reuses notification id 0, so it replaces the first instead of adding
		// another.
		Notification shown = notifications.getNotification(0);
		assertEquals("New chapters are ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved intent is the one the PendingIntent would send when the notification is
		// tapped.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NotifActivity.class.getName(), tap.getComponent().getClassName());

		NotifActivity notif = Robolectric.buildActivity(NotifActivity.class, tap).create().get();
		// The tap is expected to pass straight through: NotifActivity finishes at once, starts
		// MainActivity and leaves both settings flags set.
		assertTrue(notif.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(notif).getNextStartedActivity().getComponent().getClassName());
		AppSettings settings = AppSettings.getInstance(app);
		assertTrue(settings.isNotifLaunched());
		assertTrue(settings.isSyncEnabled());
	}

	/**
	 * After a sync (flags hold gcm) the app asks the push host for an id; the id that the host
	 * answers reaches the server (at the fixed host that the hosts setting points here), and
	 * the host's unregistration removes it there.
	 */
	@Test
	public void syncRegistersThePushIdWithTheServer() throws Exception {
		// GCMRegistrar looks for a package with this name before it registers, so installing it
		// makes the push host appear present on the device.
		PackageInfo pushHost = new PackageInfo();
		pushHost.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(pushHost);
		StubServer server = SyncSupport.startServer();
		try {
			SyncSupport.sync(SyncSupport.KEY);
			List<String> asked = new ArrayList<>();
			// Every service start request from the sync is drained, because the REGISTER request
			// need not be the first. The list is printed if the assertion fails.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) asked.add(started.getAction());
			assertTrue(asked.toString(), asked.contains("com.google.android.c2dm.intent.REGISTER"));

			// The host's answer carries the new id as registration_id. After the service runs, the
			// server holds it under the sync key and GCMRegistrar records it as sent.
			PushMessageSupport.deliver(PushMessageSupport.REGISTRATION, "registration_id", "push-id-1");
			assertEquals("push-id-1", server.registrations.pushIds.get(SyncSupport.KEY));
			assertTrue(GCMRegistrar.isRegisteredOnServer(app));

			// An unregistered extra naming the package is how the host reports an unregistration.
			// Afterwards the server has no entry for the key.
			PushMessageSupport.deliver(PushMessageSupport.REGISTRATION, "unregistered", "com.quanetix.android.ubca");
			assertNull(server.registrations.pushIds.get(SyncSupport.KEY));
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running
			// for later tests.
			server.stop();
		}
	}

	/** SYNC_FAVS swaps favorites with the server and tells the listening screen, without a notification. */
	@Test
	public void syncFavsMessageSyncsFavorites() throws Exception {
		// This start also clears the favorites singletons and stores the key, so the favorites
		// sync talks to this server.
		StubServer server = PushMessageSupport.startServer();
		try {
			// Requests with clid other-device act as a second device under the same customer key.
			String other = "apis?cmd=favapi&clid=other-device&ck=" + SyncSupport.KEY + "&subcmd=sync";
			// The other device adds favorite 12345 with a timestamp. The value is URL-encoded
			// because it holds '|', ':' and a space.
			PushMessageSupport.get(server, other + "&fav=" + URLEncoder.encode("MLU-364-12345|2026-12-01 10:00:00", "UTF-8"));
			// Citation 777 is a local favorite that only this device has.
			MedlineDatabase.getInstance(app).saveEntry(new Citation(777, "Local pick"), true, null, false);
			List<Integer> told = new ArrayList<>();
			// The handler collects the what codes that the sync posts to the listening screen. It
			// is cleared in finally.
			GcmRegistration.setHandler(new Handler(Looper.getMainLooper(), m -> told.add(m.what)));

			PushMessageSupport.deliver(PushMessageSupport.RECEIVE, "action", "SYNC_FAVS");

			Vector<MedlineDBSavable> saved = new Vector<>();
			MedlineDatabase.getInstance(app).loadAll(saved, true);
			// Two favorites remain after the swap: the local 777 and 12345 from the other device.
			assertEquals(2, saved.size());
			assertTrue(MedlineDatabase.getInstance(app).isFavorite("12345", true));
			// Asking the server again as the other device shows that 777 was uploaded.
			assertTrue(PushMessageSupport.get(server, other).contains("\"code\":777"));
			// Exactly one message, the SYNC_FAVS ordinal, reached the listener.
			assertEquals(List.of(SyncMode.SYNC_FAVS.ordinal()), told);
			// A favorites sync posts no notification, so id 0 stays empty.
			assertNull(notifications.getNotification(0));
		} finally {
			GcmRegistration.clearHandler();
			// The database file is deleted so that favorites from this test do not carry over into
			// others.
			new File(UBActivity.getBaseDataDir(app) + "medline.db").delete();
			server.stop();
		}
	}

	/** Leaving a running sync posts notification 12, which brings back the running app. */
	@Test
	public void pausedSyncNotificationReopensApp() throws Exception {
		StubServer server = SyncSupport.startServer();
		try {
			SyncActivity sync = SyncSupport.startSync(SyncSupport.KEY);
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			// Runs main looper tasks until the settings hold syncing as the string true. When the
			// looper is idle it sleeps 10 ms instead, so worker threads can progress. After 500
			// rounds the test goes on regardless, and the later assertions fail.
			for (int i = 0; i < 500 && !"true".equals(AppSettings.getInstance(app).getProperty("syncing")); i++) {
				if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
			}
			Instrumentation host = ActivityThread.currentActivityThread().getInstrumentation();
			// Pausing the sync screen the way the system would, while the sync still runs, is what
			// posts notification 12.
			host.callActivityOnPause(sync);

			Notification shown = notifications.getNotification(12);
			assertEquals(app.getString(R.string.updating_your_subscriptions), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
			// The tap carries the sync_notification name as its action.
			assertEquals(ExtraKey.sync_notification.name(), tap.getAction());
			ActivityController<MainActivity> reopened = Robolectric.buildActivity(MainActivity.class, tap);
			// Marking the new MainActivity as not the task root means a task already exists, and
			// in that case MainActivity is expected to finish at once.
			shadowOf(reopened.get()).setIsTaskRoot(false);
			assertTrue(reopened.create().get().isFinishing());

			// Resuming the sync screen removes notification 12 again.
			host.callActivityOnResume(sync);
			assertNull(notifications.getNotification(12));
			// Waits for the sync to end before the server is stopped in finally.
			SyncSupport.await(sync);
		} finally {
			server.stop();
		}
	}
}
