/*
 * Drives a full content sync inside a Robolectric test. startServer points the app at a StubServer
 * and gives the host a device id and storage. startSync stores the customer key, opens
 * SyncActivity and starts its sync past the licence check. await polls until the sync button reads
 * OK. idle is the shared pump: it advances the main looper's clock and sleeps, so the sync's
 * background threads progress and their posts run. Calls go in that order, and the caller stops
 * the server it started.
 */
package com.quanetix.android.ubca;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;

import com.quanetix.android.ubca.license.LicenseStatus;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.sync.SyncService;
import com.quanetix.android.ubca.utility.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Use: {@code server = SyncSupport.startServer(); SyncActivity sync = SyncSupport.sync(SyncSupport.KEY);}
 * in a Robolectric test lands the sample content of stubs/content (stop the server at the end).
 */
public final class SyncSupport {
	/** A customer key of stubs/content/users.txt. */
	public static final String KEY = "DEMO1234";

	/**
	 * Both callbacks are ignored; the binding is held only so SyncService stays created.
	 */
	private static final ServiceConnection HOST = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName name, IBinder service) {}
		@Override public void onServiceDisconnected(ComponentName name) {}
	};

	private SyncSupport() {}

	/**
	 * Starts the server replacement on loopback, points base_url at it, and gives the host a device
	 * id and free external storage (Robolectric's StatFs reports none by default).
	 */
	public static StubServer startServer() throws Exception {
		StubServer server = new StubServer(new File("stubs/content"));
		Application app = RuntimeEnvironment.getApplication();
		// Gives the app the fixed device id test-device-1.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		AppSettings settings = AppSettings.getInstance(app);
		settings.setProperty("base_url", server.baseUrl());
		settings.save(app);
		return server;
	}

	/**
	 * Opens the sync screen with this customer key stored (none if null) and, once its licence
	 * check has been refused, begins behind it: it runs SyncActivity's own allowed task as the
	 * licence would (status LICENSED, then the task on the main thread), without waiting.
	 */
	public static SyncActivity startSync(String key) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With a null key nothing is stored, and the sync runs with whatever key the settings
		// already hold, if any.
		if (key != null) {
			AppSettings settings = AppSettings.getInstance(app);
			settings.setCustomerKey(app, key);
			settings.save(app);
		}
		// The app starts SyncService and binds it without creating it, as a device's started
		// service allows; Robolectric creates no started service, so the host holds it created.
		app.bindService(new Intent(app, SyncService.class), HOST, Context.BIND_AUTO_CREATE);
		SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
		// Up to 100 idle rounds, about 5 s of real sleep, let the check record a status. If it
		// never does, LICENSED is set anyway.
		for (int i = 0; i < 100 && activity.licenseChecker.status == null; i++) idle();
		// The refused status is overwritten so the activity treats the licence as granted for the
		// steps the task runs.
		activity.licenseChecker.status = LicenseStatus.LICENSED;
		Field allowed = SyncActivity.class.getDeclaredField("licenseAllowedTask");
		allowed.setAccessible(true);
		((Runnable) allowed.get(activity)).run();
		return activity;
	}

	/** {@link #startSync} with this key, then {@link #await}. */
	public static SyncActivity sync(String key) throws Exception {
		return await(startSync(key));
	}

	/** Waits until the sync screen's sync has ended (its button shows OK). */
	public static SyncActivity await(SyncActivity activity) throws Exception {
		Button button = activity.findViewById(R.id.sync_cancel_b);
		// Up to 600 rounds, about 30 s of real sleep. It returns whether or not OK appeared, so a
		// sync that never ended shows up in the caller's assertions.
		for (int i = 0; i < 600 && !"OK".contentEquals(button.getText()); i++) idle();
		return activity;
	}

	/** Lets 50 ms pass on the main looper's clock (layout frames too) and gives the sync threads a moment. */
	public static void idle() throws InterruptedException {
		// Runs the tasks due within the next 50 ms of looper time. The sleep then lets worker
		// threads post results, and the last call runs what they posted without moving the clock.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}
}
