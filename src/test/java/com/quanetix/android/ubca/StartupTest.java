/*
 * Launches MainActivity the way the launcher does, with nothing synced yet, and checks that the
 * first screen it starts is SyncActivity.
 */
package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void freshInstallHandsOverToSync() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Runs the main looper's queued work so that a start of the next screen posted during
		// launch has happened before it is read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
	}
}
