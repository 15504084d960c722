package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = SyncSupport.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void syncLandsTheContent() throws Exception {
		SyncSupport.sync(SyncSupport.KEY);
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(UBActivity.getDataDirPath(app.getString(R.string.base_data_dir), AppSettings.getCreatorId(app)));
		for (String file : new String[] {"cats.db", "res.db", "versions.db", "5.db", "i_Demo_UBca.pdb", "z_Demo_UBca.pdb"}) {
			assertTrue(file, new File(dir, file).length() > 0);
		}
		AppSettings settings = AppSettings.getInstance(app);
		assertEquals("true", settings.getProperty("donesyncing"));
		assertTrue(settings.getProperty("lastsync").length() > 0);
		assertTrue(new File(UBActivity.getAppDataPath(app) + "profilefile").length() > 0);
	}
}
