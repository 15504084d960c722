/*
 * Helpers that the push message tests share, to reach a known starting state and to act as the
 * push host. startServer clears three process-wide favorites singletons by reflection, starts the
 * server and stores the sync key in AppSettings, so the next favorites objects are built against
 * this server. deliver builds a broadcast the way the push host sends it. It then lets the app's
 * receiver run on the main looper, and creates and runs the IntentService that the receiver asked
 * to start. get reads a server path over plain HTTP, the way a second device would.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.quanetix.android.ubca.record.UnfavoritedStore;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.sync.FavoritesSync;
import com.quanetix.android.ubca.sync.LastSyncStore;
import com.quanetix.android.ubca.utility.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of the push message tests: not a test. */
final class PushMessageSupport {
	private PushMessageSupport() {
	}

	/**
	 * Starts the server replacement (SyncSupport.startServer) with the customer key a sync stores.
	 * The app's process-wide favorites objects are dropped first: they keep the context, base_url
	 * and key of the test that made them.
	 */
	static StubServer startServer() throws Exception {
		// Each of these classes keeps its singleton in a static field named instance, and setting
		// that field to null drops the object an earlier test left there. getDeclaredField throws
		// NoSuchFieldException if a class has no such field.
		for (Class<?> type : new Class<?>[] {FavoritesSync.class, LastSyncStore.class, UnfavoritedStore.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The server starts only after the old singletons are gone, so nothing built before this
		// point can still hold an earlier test's base URL.
		StubServer server = SyncSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(app);
		settings.setCustomerKey(app, SyncSupport.KEY);
		settings.save(app);
		return server;
	}

	/** The push host's broadcasts: a message, and the answer to a registration request. */
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE", REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/**
	 * Sends a push broadcast (RECEIVE or REGISTRATION) to the package as the push host does, then
	 * runs the service that the app's receiver started with it.
	 */
	static void deliver(String action, String... extras) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// Setting the package limits the broadcast to this app's receivers, and the category equal
		// to the package name is added as well.
		Intent message = new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
		// Extras come as name, value pairs: ("msg", "Hi", "action", "SYNC") puts two extras. An
		// odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(message);
		// Receivers get the broadcast on the main looper, so the looper must idle before the
		// started service can be read.
		ShadowLooper.idleMainLooper();
		// the host starts the service the intent names
		Intent started = shadowOf(app).getNextStartedService();
		// The service class is loaded from the component name of the start request, so whichever
		// IntentService the receiver named is the one run. If the receiver started nothing,
		// getNextStartedService returns null and this line throws NullPointerException.
		Robolectric.buildIntentService(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started)
				.create().startCommand(0, 1);
		// The IntentService hands the intent to its own worker looper, and work can be posted back
		// to the main looper, so every known looper is idled until onHandleIntent and what it
		// posted have finished.
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	/** One GET to the server, as another client would send it; returns the body. */
	static String get(StubServer server, String path) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// transferTo copies until the end of the stream, and the body is then decoded as
			// UTF-8.
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}
}
