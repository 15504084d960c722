/*
 * Tests the "pre" login method against a `StubServer` and a fake billing service bound through
 * `StoreSupport`. Each test starts the server, optionally binds a store, and launches
 * `MainActivity`. It then polls with `waitFor` until the views, a started intent or an alert
 * dialog show the outcome, and checks what `AppSettings` stored. The server field is the state
 * shared across a test and is stopped after each one.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.StoreSupport.bindStore;
import static com.quanetix.android.ubca.StoreSupport.startServer;
import static com.quanetix.android.ubca.StoreSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The preview (trial), purchase and activation flows of login method "pre". */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
	/**
	 * Used both for string resources and to read `AppSettings` the way the app does.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@After
	public void stopServer() {
		// Stays null when a test fails before `startServer` returns.
		if (server != null) server.stop();
	}

	private MainActivity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Built without `visible()`: these tests read views by id, not through a visibility check.
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Starts the app in preview mode with a priced, unpaid store, and waits for the preview screen. */
	private MainActivity previewScreen() throws Exception {
		// The server and the store are both in place before launch, so `MainActivity` finds them
		// as it starts.
		server = startServer("pre");
		bindStore(new StoreSupport.PricedStore("$4.99"));
		MainActivity main = launch();
		// The null check must come first, because `findViewById` returns null until the layout is
		// set.
		waitFor(() -> actions(main) != null && actions(main).getChildCount() > 0);
		return main;
	}

	private static LinearLayout actions(MainActivity main) {
		return main.findViewById(R.id.in_app_actions_ll);
	}

	private String get(String path) throws Exception {
		// Reads the whole response as UTF-8, and try-with-resources closes the stream.
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static AlertDialog notice() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog stays recorded after dismissal, so a stale, closed dialog is
		// reported as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void previewScreenListsTheServersActionsWithTheStorePrice() throws Exception {
		MainActivity main = previewScreen();
		LinearLayout actions = actions(main);
		// One action row, whose button joins "Buy for" with the store's price ("$4.99"), and the
		// progress wheel is gone.
		assertEquals(1, actions.getChildCount());
		assertEquals("Buy for $4.99", ((Button) actions.getChildAt(0).findViewById(R.id.preview_b)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.progress_wheel_rl).getVisibility());
	}

	@Test
	public void previewButtonGetsAPreviewKeyWhosePreviewSyncLands() throws Exception {
		MainActivity main = previewScreen();
		// the screen's own preview button, not the one inside an action row
		ViewGroup card = (ViewGroup) actions(main).getParent();
		// Only the card's direct children are checked, because `findViewById` on the card would
		// also search the action rows, whose buttons share this id.
		for (int i = 0; i < card.getChildCount(); i++) {
			if (card.getChildAt(i).getId() == R.id.preview_b) card.getChildAt(i).performClick();
		}
		// `peek` leaves the intent in place so that the next line can consume it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent sync = shadowOf(main).getNextStartedActivity();
		assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
		assertNotNull(sync.getStringExtra(ExtraKey.preview_syncing.name()));
		AppSettings settings = AppSettings.getInstance(app);
		assertEquals("PV000001", settings.getActivationKey());
		assertEquals(AppSettings.PREVIEW_NO_THANKS, settings.getPreviewStatus());
		// the preview sync lands the preview key's content (one category), and the app opens it
		SyncActivity syncActivity = StoreSupport.syncFrom(sync);
		// The sync intent itself is the request that this result answers. Once it is delivered,
		// `main` starts the category's `IndexActivity`.
		shadowOf(main).receiveResult(sync, shadowOf(syncActivity).getResultCode(), shadowOf(syncActivity).getResultIntent());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void purchaseAttemptEndsUnpaidWithTheFailureNotice() throws Exception {
		MainActivity main = previewScreen();
		// This is the button inside the first action row, unlike the card-level one used in the
		// previous test.
		actions(main).getChildAt(0).findViewById(R.id.preview_b).performClick();
		waitFor(() -> notice() != null);
		// The expected message is the two strings joined by a single space.
		assertEquals(main.getString(R.string.store_launch_fail) + " " + main.getString(R.string.store_launch_fail_reason_1),
				shadowOf(notice()).getMessage().toString());
		AppSettings settings = AppSettings.getInstance(app);
		// The failed attempt leaves nothing stored: no key, and the preview status unchanged.
		assertFalse(settings.hasActivationKey());
		assertEquals(AppSettings.PREVIEW_NOT_CHOSEN, settings.getPreviewStatus());
		notice().dismiss();
		// Dismissing the notice is what ends the activity; `waitFor` polls until `isFinishing`
		// turns true.
		waitFor(main::isFinishing);
		assertTrue(main.isFinishing());
	}

	@Test
	public void activationPageReplyStoresTheKeyAndStatus() throws Exception {
		server = startServer("pre");
		String key = "PV000001"; // a preview key of stubs/content/users.txt
		AppSettings settings = AppSettings.getInstance(app);
		// The status and the activation URL are saved before launch, so `MainActivity` reads them
		// on start with no store bound.
		settings.setPreviewStatus(AppSettings.PREVIEW_DENIED);
		// For example, this gives the server's base URL followed by
		// "apis/activate-account?akey=PV000001".
		settings.setProperty("PRE_KEY_ACTIVATE_URL", server.baseUrl() + "apis/activate-account?akey=" + key);
		settings.save(app);
		MainActivity main = launch();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent sync = shadowOf(main).getNextStartedActivity();
		assertNotNull(sync.getStringExtra(ExtraKey.preview_syncing.name()));
		// Fetched again so the checks read the settings as they stand after the launch.
		settings = AppSettings.getInstance(app);
		assertEquals(key, settings.getActivationKey());
		assertEquals(AppSettings.PREVIEW_DENIED, settings.getPreviewStatus());
		// Checks that no dialog is left showing when the sync starts.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// The rules the flows rest on.

	@Test
	public void storeWithoutPricesShowsNoActions() throws Exception {
		server = startServer("pre");
		// A store that returns no prices.
		bindStore(new IInAppBillingService.Unpaid());
		MainActivity main = launch();
		// The null check comes first, because the view may not exist yet.
		waitFor(() -> main.findViewById(R.id.no_actions_tv) != null
				&& main.findViewById(R.id.no_actions_tv).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.no_actions_message_google),
				((TextView) main.findViewById(R.id.no_actions_tv)).getText().toString());
		assertEquals(0, actions(main).getChildCount());
	}

	@Test
	public void withoutTheStoreServiceTheNoticeEndsTheApp() throws Exception {
		// No store is bound here, so the app has no billing service to query.
		server = startServer("pre");
		MainActivity main = launch();
		waitFor(() -> notice() != null);
		assertEquals(main.getString(R.string.query_purchase_fail_reason_1), shadowOf(notice()).getMessage().toString());
		notice().dismiss();
		waitFor(main::isFinishing);
		assertTrue(main.isFinishing());
	}

	@Test
	public void ownedPurchaseIsSentForActivationAndTheKeyStaysInactive() throws Exception {
		server = startServer("pre");
		// The server's nonce is trimmed of surrounding whitespace before it goes into the payload.
		String nonce = get("apis/google_in_app_purchase_service?gn=true").trim();
		// The payload is the nonce, the preview key and a device name joined by colons; the key is
		// the one the checks below expect to see stored.
		bindStore(new OwningStore("{\"productId\":\"ubca_full_access\",\"developerPayload\":\"" + nonce + ":PV000001:store-device\"}"));
		MainActivity main = launch();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent sync = shadowOf(main).getNextStartedActivity();
		assertNotNull(sync.getStringExtra(ExtraKey.preview_syncing.name()));
		AppSettings settings = AppSettings.getInstance(app);
		assertEquals("PV000001", settings.getActivationKey());
		assertEquals(AppSettings.PREVIEW_DENIED, settings.getPreviewStatus());
		// The activation URL is derived from the base URL plus the stored key, in the same form
		// the activation test sets by hand.
		assertEquals(server.baseUrl() + "apis/activate-account?akey=" + settings.getActivationKey(),
				settings.getProperty("PRE_KEY_ACTIVATE_URL"));
	}

	/** A store in which the user owns one purchase (this test's own call). */
	private static final class OwningStore extends IInAppBillingService.Stub {
		/**
		 * The purchase JSON that `getPurchases` returns.
		 */
		private final String purchase;

		OwningStore(String purchase) {
			this.purchase = purchase;
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Response code 0 is the billing API's OK result.
			return 0;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			return null;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			return null;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			// The data list and the signature list are parallel by index, so each holds exactly
			// one entry.
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(java.util.List.of(purchase)));
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(java.util.List.of("unchecked-signature")));
			return b;
		}
	}
}
