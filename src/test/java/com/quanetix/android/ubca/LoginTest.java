package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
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

@RunWith(LoginSupport.Runner.class)
public class LoginTest {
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

	private static String awaitText(TextView view) throws Exception {
		for (int i = 0; i < 200 && view.getText().length() == 0; i++) SyncSupport.idle();
		return view.getText().toString();
	}

	@Test
	public void customerKeyDialog() throws Exception {
		SyncActivity sync = SyncSupport.startSync(null);
		SyncSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText key = dialog.findViewById(R.id.cust_key_et);
		Button ok = dialog.findViewById(R.id.ok_b);

		key.setText("WRONG-KEY");
		ok.performClick();
		assertEquals(app.getString(R.string.error_bad_key_msg), awaitText(dialog.findViewById(R.id.error_tv)));

		key.setText(SyncSupport.KEY);
		ok.performClick();
		SyncSupport.await(sync);
		assertEquals(SyncSupport.KEY, AppSettings.getInstance(app).getActivationKey());
		assertEquals("true", AppSettings.getInstance(app).getProperty("donesyncing"));
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS at both ends of the loopback
	public void userAndPassword() throws Exception {
		AppSettings settings = AppSettings.getInstance(app);
		settings.setProperty("login_method", "up");
		settings.save(app);
		try (java.net.ServerSocket both = LoginSupport.listenBoth(server)) {
			SyncActivity sync = SyncSupport.startSync(null);
			for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
					|| ShadowDialog.getLatestDialog().findViewById(R.id.username_et) == null); i++) SyncSupport.idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			EditText user = dialog.findViewById(R.id.username_et);
			EditText password = dialog.findViewById(R.id.password_et);
			Button ok = dialog.findViewById(R.id.ok_b);

			user.setText("demo");
			password.setText("wrong-pass");
			ok.performClick();
			assertEquals(app.getString(R.string.incorrect_userpass), awaitText(dialog.findViewById(R.id.error_tv)));

			password.setText("demo-pass");
			ok.performClick();
			SyncSupport.await(sync);
			assertEquals(SyncSupport.KEY, AppSettings.getInstance(app).getActivationKey());
			assertEquals("true", AppSettings.getInstance(app).getProperty("donesyncing"));
		}
	}

	@Test
	public void registrationForm() throws Exception {
		AppSettings settings = AppSettings.getInstance(app);
		settings.setProperty("login_method", "reg");
		settings.save(app);
		SyncSupport.startSync(null);
		SyncSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner professions = dialog.findViewById(R.id.profession_sp);
		assertTrue(professions.getAdapter().getCount() > 10);
		professions.setSelection(1, false);
		SyncSupport.idle();
		Spinner specialties = dialog.findViewById(R.id.specialty_sp);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.specialty_ll).getVisibility());
		assertTrue(specialties.getAdapter().getCount() > 1);

		((EditText) dialog.findViewById(R.id.first_name_et)).setText("Ann");
		((EditText) dialog.findViewById(R.id.last_name_et)).setText("Lee");
		((EditText) dialog.findViewById(R.id.email_et)).setText("ann@example.org");
		Button register = dialog.findViewById(R.id.register_b);
		register.performClick();
		assertEquals(app.getString(R.string.no_connection_short_msg), awaitText(dialog.findViewById(R.id.login_error_tv)));
	}
}
