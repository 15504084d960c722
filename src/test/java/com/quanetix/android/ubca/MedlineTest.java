package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedlineTest {
	private Issue10Support s;

	@Before
	public void setUp() throws Exception {
		s = new Issue10Support();
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	@Test
	public void createAccountThenFormShows() throws Exception {
		Activity medline = s.launch();
		assertEquals(MedlineActivity.class, medline.getClass());
		medline.findViewById(R.id.create_free_account_b).performClick();
		WebView wv = Issue10Support.first(medline.getWindow().getDecorView(), WebView.class);
		s.submitAccountForm(wv, "create", "ann@example.org", "pw1");
		Issue10Support.await(() -> Issue10Support.texts(medline.getWindow().getDecorView()).contains("Classic Search"));
		System.out.println(Issue10Support.texts(medline.getWindow().getDecorView()));
		android.widget.EditText et = Issue10Support.first(medline.getWindow().getDecorView(), android.widget.EditText.class);
		et.setText("warfarin");
		android.view.View b = null;
		for (android.view.View v : medline.getWindow().getDecorView().getTouchables()) if (v instanceof android.widget.Button && "Search".contentEquals(((android.widget.Button) v).getText())) b = v;
		b.performClick();
		Activity results = Issue10Support.next(medline);
		System.out.println(results);
		Issue10Support.await(() -> Issue10Support.texts(results.getWindow().getDecorView()).size() > 4);
		System.out.println(Issue10Support.texts(results.getWindow().getDecorView()));
	}
}
