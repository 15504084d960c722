/*
 * Drives the app from outside for MenusPromptsTest. It reads and clicks the options menu through
 * Robolectric's shadow, starts MainActivity with a launcher intent, collects just the dialogs one
 * start adds, runs the in-app login through SyncActivity and swaps the stub server for one serving
 * edited content. Every start and login ends with SyncSupport idling or awaiting, so background
 * work is done before the caller asserts. publish writes base_url into AppSettings, so it must run
 * before the start that should reach the new server.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.Menu;
import android.widget.EditText;

import com.quanetix.android.ubca.license.LicenseStatus;
import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.sync.SyncService;
import com.quanetix.android.ubca.utility.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Shared steps of MenusPromptsTest: the options menu, app starts and their prompts, the in-app login. */
final class MenusPromptsSupport {
	/**
	 * A no-op connection. Binding with BIND_AUTO_CREATE creates SyncService for the login sync,
	 * and nothing in these helpers ever unbinds it.
	 */
	private static final ServiceConnection HOST = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName name, IBinder service) {}
		@Override public void onServiceDisconnected(ComponentName name) {}
	};

	private MenusPromptsSupport() {}

	/** The titles of the activity's options menu, opened as the menu key opens it. */
	static List<String> menu(Activity activity) {
		// Opening the menu first makes the shadow hold a built Menu to read.
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) titles.add(String.valueOf(menu.getItem(i).getTitle()));
		return titles;
	}

	/** Opens the options menu and chooses the item with this title. */
	static void choose(Activity activity, String title) {
		// The index comes from the same freshly built menu that is clicked. A missing title fails
		// the test instead of clicking a wrong item.
		int at = menu(activity).indexOf(title);
		if (at < 0) throw new AssertionError("no menu item " + title);
		shadowOf(activity).clickMenuItem(shadowOf(activity).getOptionsMenu().getItem(at).getItemId());
	}

	/** Starts the app as the launcher does. */
	static MainActivity start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Lets the work queued by the start run before the caller looks.
		SyncSupport.idle();
		return main;
	}

	/** Starts the app as the launcher does; returns the dialogs that start showed (its prompts). */
	static List<Dialog> prompts() throws Exception {
		// ShadowDialog keeps every dialog shown so far, in order. Counting before the start and
		// slicing after it gives only this start's dialogs, e.g. 3 before and 4 after is one
		// prompt. The slice is copied so later starts cannot change it.
		int before = ShadowDialog.getShownDialogs().size();
		start();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return new ArrayList<>(shown.subList(before, shown.size()));
	}

	/**
	 * The in-app login: opens the sync screen as UBActivity.startSyncActivity(act, false, true) does,
	 * begins behind its licence check as SyncSupport does, types the key into the login dialog it
	 * shows and waits until the sync has ended.
	 */
	static SyncActivity loginSync(String key) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, SyncService.class), HOST, Context.BIND_AUTO_CREATE);
		Intent intent = new Intent(app, SyncActivity.class)
				.putExtra(ExtraKey.iap_login_syncing.name(), ExtraKey.iap_login_syncing.name());
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
		// Idles at most 100 times for the licence check to report. The status is then forced to
		// LICENSED, and the task the check runs on success is called through reflection.
		for (int i = 0; i < 100 && sync.licenseChecker.status == null; i++) SyncSupport.idle();
		sync.licenseChecker.status = LicenseStatus.LICENSED;
		Field allowed = SyncActivity.class.getDeclaredField("licenseAllowedTask");
		allowed.setAccessible(true);
		((Runnable) allowed.get(sync)).run();
		SyncSupport.idle();
		// After that task, the latest dialog is the login prompt holding the key field.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.cust_key_et)).setText(key);
		login.findViewById(R.id.ok_b).performClick();
		return SyncSupport.await(sync);
	}

	/**
	 * The publisher changes its content: stops this server and starts one on a copy of
	 * stubs/content where one file's text is changed, pointing base_url at it.
	 */
	static StubServer publish(StubServer old, String file, String from, String to) throws Exception {
		// The old server is stopped before the new one starts.
		old.stop();
		Path source = Paths.get("stubs/content");
		Path copy = Files.createTempDirectory("prompts-content");
		// Files.walk yields a directory before its contents, so each target directory exists
		// before files are copied into it; try-with-resources closes the stream.
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Resolving through toString lets the relative source path resolve against the
				// temp directory.
				Path target = copy.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
		Path changed = copy.resolve(file);
		String text = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
		// Every occurrence of from is replaced; if there is none, the file is rewritten unchanged.
		Files.write(changed, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
		StubServer server = new StubServer(copy.toFile());
		Application app = RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(app);
		// Saving base_url points the app's next requests at the new server.
		settings.setProperty("base_url", server.baseUrl());
		settings.save(app);
		return server;
	}
}
