/*
 * Exercises the sync screen's login dialogs (customer key, user and password, registration)
 * against a `StubServer`. Each test sets `login_method` in `AppSettings` and starts `SyncActivity`
 * through `SyncSupport`. It then fills the dialog Robolectric last recorded and checks either the
 * error text or the activation key and the `donesyncing` flag the finished sync leaves.
 * `LoginSupport.Runner` makes the app's Apache HTTP client classes come from their jars.
 */
package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(LoginSupport.Runner.class)
public class LoginTest {
	private StubServer server;
	/**
	 * Read for string resources and the app's `AppSettings`.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = SyncSupport.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String awaitText(TextView view) throws Exception {
		// Up to 200 idle rounds. If no text arrives, it returns an empty string and the assertion
		// shows it.
		for (int i = 0; i < 200 && view.getText().length() == 0; i++) SyncSupport.idle();
		return view.getText().toString();
	}

	@Test
	public void customerKeyDialog() throws Exception {
		SyncActivity sync = SyncSupport.startSync(null);
		// Idling lets the activity show its key dialog before it is read.
		SyncSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText key = dialog.findViewById(R.id.cust_key_et);
		Button ok = dialog.findViewById(R.id.ok_b);

		// A wrong key only sets the error text; the same dialog stays open and is reused for the
		// right key.
		key.setText("WRONG-KEY");
		ok.performClick();
		assertEquals(app.getString(R.string.error_bad_key_msg), awaitText(dialog.findViewById(R.id.error_tv)));

		key.setText(SyncSupport.KEY);
		ok.performClick();
		// Waits until the started sync has finished.
		SyncSupport.await(sync);
		assertEquals(SyncSupport.KEY, AppSettings.getInstance(app).getActivationKey());
		// The flag is stored as the string "true".
		assertEquals("true", AppSettings.getInstance(app).getProperty("donesyncing"));
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS at both ends of the loopback
	public void userAndPassword() throws Exception {
		AppSettings settings = AppSettings.getInstance(app);
		// Saved before the sync starts, because `SyncActivity` reads the login method when it
		// opens.
		settings.setProperty("login_method", "up");
		settings.save(app);
		SyncActivity sync = SyncSupport.startSync(null);
		// Up to 100 idles, until the latest recorded dialog is the one with a username field.
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
				|| ShadowDialog.getLatestDialog().findViewById(R.id.username_et) == null); i++) SyncSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText user = dialog.findViewById(R.id.username_et);
		EditText password = dialog.findViewById(R.id.password_et);
		Button ok = dialog.findViewById(R.id.ok_b);

		user.setText("demo");
		password.setText("wrong-pass");
		ok.performClick();
		// A wrong password sets the error text and leaves the dialog up for a second try.
		assertEquals(app.getString(R.string.incorrect_userpass), awaitText(dialog.findViewById(R.id.error_tv)));

		password.setText("demo-pass");
		ok.performClick();
		SyncSupport.await(sync);
		// A successful user and password login ends with the same key that the customer-key login
		// gives.
		assertEquals(SyncSupport.KEY, AppSettings.getInstance(app).getActivationKey());
		assertEquals("true", AppSettings.getInstance(app).getProperty("donesyncing"));
	}

	/**
	 * The registration form (to the fixed host that the hosts setting points here): refused with
	 * an empty required field; filled in, its two posts get the new customer key, whose sync lands
	 * the categories of a new registration.
	 */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS at both ends of the loopback
	public void registrationForm() throws Exception {
		Dialog dialog = registrationDialog();
		Button register = dialog.findViewById(R.id.register_b);
		((EditText) dialog.findViewById(R.id.email_et)).setText("");
		// The register button's enabled state follows the required fields: it is off while the
		// email field is empty.
		assertFalse(register.isEnabled());

		((EditText) dialog.findViewById(R.id.email_et)).setText("ann@example.org");
		assertTrue(register.isEnabled());
		register.performClick();
		// Up to 200 idles, until the sync after registration sets `donesyncing`.
		for (int i = 0; i < 200 && AppSettings.getInstance(app).getProperty("donesyncing") == null; i++) SyncSupport.idle();
		// "reg1" is the key the server's two posts hand back.
		assertEquals("reg1", AppSettings.getInstance(app).getActivationKey());
		assertEquals("true", AppSettings.getInstance(app).getProperty("donesyncing"));
		File data = new File(UBActivity.getDataDirPath(app.getString(R.string.base_data_dir), AppSettings.getCreatorId(app)));
		// Opens the synced `cats.db` in the app's data directory as read-only. Try-with-resources
		// closes the cursor and then the database.
		try (SQLiteDatabase cats = SQLiteDatabase.openDatabase(new File(data, "cats.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = cats.rawQuery("SELECT name FROM cats", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Demo", c.getString(0));
		}
	}

	/** With the server gone, the registration's posts get no key and the form says so. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void registrationWithoutServer() throws Exception {
		Dialog dialog = registrationDialog();
		// Stopped only after the form has been built, so only the register posts find no server.
		server.stop();
		dialog.findViewById(R.id.register_b).performClick();
		// This error goes to `login_error_tv`, not to the `error_tv` that the key and password
		// dialogs use.
		assertEquals(app.getString(R.string.no_key_msg), awaitText(dialog.findViewById(R.id.login_error_tv)));
	}

	/** The sync screen's registration form (login method reg), with a profession, its specialty and names. */
	private Dialog registrationDialog() throws Exception {
		AppSettings settings = AppSettings.getInstance(app);
		settings.setProperty("login_method", "reg");
		settings.save(app);
		SyncSupport.startSync(null);
		// Idling lets the sync screen show its registration dialog.
		SyncSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner professions = dialog.findViewById(R.id.profession_sp);
		// Picks the second profession; `false` turns off animation. Idling then lets the
		// selection's work show the specialty list.
		assertTrue(professions.getAdapter().getCount() > 10);
		professions.setSelection(1, false);
		SyncSupport.idle();
		Spinner specialties = dialog.findViewById(R.id.specialty_sp);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.specialty_ll).getVisibility());
		assertTrue(specialties.getAdapter().getCount() > 1);
		specialties.setSelection(1, false);
		SyncSupport.idle();

		((EditText) dialog.findViewById(R.id.first_name_et)).setText("Ann");
		((EditText) dialog.findViewById(R.id.last_name_et)).setText("Lee");
		((EditText) dialog.findViewById(R.id.email_et)).setText("ann@example.org");
		return dialog;
	}
}
