/*
 * start walks the app screen by screen. Each intent becomes a built, visible activity, and follow
 * waits for the next activity it starts, prints and captures the screen and any new dialogs, and
 * returns that intent or null. The walk ends on null or after 12 activities, and the stub server
 * is stopped in finally even when a step fails. The shown set and shot counter carry across
 * activities, so each dialog is reported once and every PNG gets the next number.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's part for the start command (README): not a test. It starts the server replacement on
 * loopback, points the app's base_url at it, gives the device an id, launches MainActivity from the
 * launcher intent and follows each activity started, printing its name and the texts on screen
 * (dialogs too) and saving a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	private final File screens = new File("target/screens");
	/**
	 * ShadowDialog.getShownDialogs keeps earlier dialogs, so this set stops them being printed
	 * again on later screens.
	 */
	private final Set<Dialog> shown = new HashSet<>();
	private int shot;

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(new File("stubs/content"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Set before any activity is built, so the app sees a fixed device id.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device-1");
			StoreSupport.bindStore(new com.android.vending.billing.IInAppBillingService.Unpaid()); // the store's billing service
			AppSettings settings = AppSettings.getInstance(app);
			// Saved before launch so the app's requests go to the stub server.
			settings.setProperty("base_url", server.baseUrl());
			settings.save(app);
			screens.mkdirs();

			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, MainActivity.class.getName());
			// The 12-step cap ends the walk if activities keep starting one another.
			for (int step = 0; intent != null && step < 12; step++) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
				intent = follow(activity);
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the screen settle, shows it, and returns the next activity it starts (or null). */
	private Intent follow(Activity activity) throws Exception {
		Intent next = null;
		// Up to 50 rounds of idling the main looper with 100 ms sleeps, about 5 s, giving work off
		// the main thread time to post its results.
		for (int i = 0; i < 50 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) Thread.sleep(100);
		}
		System.out.println("== " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finishing)" : ""));
		show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && shown.add(dialog)) {
				System.out.println("-- dialog");
				show(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
			}
		}
		// An intent without a component, or for another package, ends the walk.
		return next != null && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(activity.getPackageName()) ? next : null;
	}

	private void show(View root, String name) throws Exception {
		printTexts(root);
		// A root that has not been laid out has zero size, so its texts are still printed but no
		// PNG is written.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Files are numbered in order, e.g. the third capture, a dialog over MainActivity, is
			// 03-MainActivity-dialog.png.
			File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screen: " + file);
		}
	}

	private void printTexts(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
