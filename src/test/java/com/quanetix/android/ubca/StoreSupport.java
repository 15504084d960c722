/*
 * Prepares the in-app purchase tests. startServer points the app at a StubServer and stores a
 * device id and a login method in AppSettings. bindStore makes the host's bindService for the
 * billing intent return a given binder. syncFrom opens SyncActivity from an intent the app sent,
 * forces its licence to LICENSED, and polls through waitFor until the sync ends. PricedStore
 * answers price queries itself and passes its other billing calls to an Unpaid instance.
 * startServer and bindStore only change settings and shadow state, so they must run before the
 * activity under test binds or syncs.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubca.license.LicenseStatus;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.sync.SyncService;
import com.quanetix.android.ubca.utility.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared set-up of the in-app purchase tests. */
final class StoreSupport {

	private StoreSupport() {
	}

	/** Starts the server replacement, points base_url at it, sets a device id and the login method. */
	static StubServer startServer(String loginMethod) throws Exception {
		// The server is built over the stubs/content directory, a relative path resolved against
		// the test run's working directory.
		StubServer server = new StubServer(new File("stubs/content"));
		Application app = RuntimeEnvironment.getApplication();
		// Uses a fixed ANDROID_ID, different from the test-device-1 that SyncSupport.startServer
		// stores.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "store-device");
		AppSettings settings = AppSettings.getInstance(app);
		settings.setProperty("base_url", server.baseUrl());
		settings.setProperty("login_method", loginMethod);
		// Saved before any activity starts, so the screens opened later find base_url and
		// login_method.
		settings.save(app);
		return server;
	}

	/** Hands the given binder out as the store's billing service, as the store app would. */
	static void bindStore(IInAppBillingService.Stub store) {
		// Robolectric hands the binder only to a bindService call whose intent matches this one,
		// so both the action and the package must be the ones the app binds with.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
	}

	/** Runs the main looper (its clock too) until the condition holds, letting server replies come in. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for at most 15 seconds of wall time. When that deadline passes it returns quietly
		// with the condition still false, leaving the caller's later assertions to report the
		// failure.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Each round moves the looper's clock 100 ms so delayed posts fire, then sleeps 20 ms
			// of real time so background network threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Opens the sync screen from the intent the app sent and, once its licence check has been
	 * refused, begins behind it as SyncSupport does: SyncActivity's own allowed task, as the licence
	 * would run it; then waits until the sync has ended (its button shows OK).
	 */
	static SyncActivity syncFrom(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers free blocks for external storage before the sync starts; this class's
		// startServer does not do it, unlike SyncSupport's.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// With BIND_AUTO_CREATE the binding keeps SyncService created while the activity runs.
		app.bindService(new Intent(app, SyncService.class), HOST, Context.BIND_AUTO_CREATE);
		SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
		// Waits until the licence check has recorded some status, so that status is replaced only
		// after the check has finished.
		waitFor(() -> activity.licenseChecker.status != null);
		activity.licenseChecker.status = LicenseStatus.LICENSED;
		// licenseAllowedTask is private, so it is read by reflection and run on the test thread,
		// which Robolectric treats as the main thread.
		Field allowed = SyncActivity.class.getDeclaredField("licenseAllowedTask");
		allowed.setAccessible(true);
		((Runnable) allowed.get(activity)).run();
		Button button = activity.findViewById(R.id.sync_cancel_b);
		// contentEquals compares with whatever CharSequence the button holds. The sync counts as
		// over once the label reads OK.
		waitFor(() -> "OK".contentEquals(button.getText()));
		return activity;
	}

	/**
	 * A connection whose callbacks do nothing: the binding only has to exist.
	 */
	private static final ServiceConnection HOST = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName name, IBinder service) {}
		@Override public void onServiceDisconnected(ComponentName name) {}
	};

	/**
	 * The store's billing stand-in, unpaid, with the prices of a store listing: every product asked
	 * for is on sale at the given price.
	 */
	static final class PricedStore extends IInAppBillingService.Stub {
		/**
		 * All the calls this class implements, except getSkuDetails, go to this Unpaid instance.
		 */
		private final IInAppBillingService unpaid = new IInAppBillingService.Unpaid();
		private final String price;

		PricedStore(String price) {
			this.price = price;
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) throws android.os.RemoteException {
			return unpaid.isBillingSupported(apiVersion, packageName, type);
		}

		/**
		 * Every id in ITEM_ID_LIST gets one JSON entry carrying the fixed price. For example,
		 * price "1.99" and ids [pro] give DETAILS_LIST
		 * ["{\"productId\":\"pro\",\"price\":\"1.99\"}"]. RESPONSE_CODE 0 is the billing API's
		 * success code.
		 */
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add("{\"productId\":\"" + sku + "\",\"price\":\"" + price + "\"}");
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
				throws android.os.RemoteException {
			return unpaid.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
				throws android.os.RemoteException {
			return unpaid.getPurchases(apiVersion, packageName, type, continuationToken);
		}
	}
}
