package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quanetix.android.ubca.gcm.GcmRegistration;
import com.quanetix.android.ubca.medline.Citation;
import com.quanetix.android.ubca.medline.MedlineDatabase;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A message with text shows it in a notification; a tap relaunches the app for a sync. */
	@Test
	public void messageNotifiesAndTapRelaunchesApp() {
		Issue12Support.deliver("msg", "New chapters are ready", "action", "SYNC");

		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("New chapters are ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NotifActivity.class.getName(), tap.getComponent().getClassName());

		NotifActivity notif = Robolectric.buildActivity(NotifActivity.class, tap).create().get();
		assertTrue(notif.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(notif).getNextStartedActivity().getComponent().getClassName());
		AppSettings settings = AppSettings.getInstance(app);
		assertTrue(settings.isNotifLaunched());
		assertTrue(settings.isSyncEnabled());
	}

	/** SYNC_FAVS swaps favorites with the server and tells the listening screen. */
	@Test
	public void syncFavsMessageSyncsFavorites() throws Exception {
		StubServer server = Issue12Support.startServer();
		try {
			String other = "apis?cmd=favapi&clid=other-device&ck=" + Issue12Support.KEY + "&subcmd=sync";
			Issue12Support.get(server, other + "&fav=" + URLEncoder.encode("MLU-364-12345|2026-12-01 10:00:00", "UTF-8"));
			MedlineDatabase.getInstance(app).saveEntry(new Citation(777, "Local pick"), true, null, false);
			List<Integer> told = new ArrayList<>();
			GcmRegistration.setHandler(new Handler(Looper.getMainLooper(), m -> told.add(m.what)));

			Issue12Support.deliver("action", "SYNC_FAVS");

			assertTrue(MedlineDatabase.getInstance(app).isFavorite("12345", true));
			assertTrue(Issue12Support.get(server, other).contains("\"code\":777"));
			assertEquals(List.of(SyncMode.SYNC_FAVS.ordinal()), told);
		} finally {
			GcmRegistration.clearHandler();
			server.stop();
		}
	}
}
