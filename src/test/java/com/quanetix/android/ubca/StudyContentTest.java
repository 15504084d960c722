/*
 * Syncs the sample content, builds the study category from the synced FCD resource, and opens its
 * deck index through FlashCardSupport, where three decks are listed. It then requests the category
 * page's add link for deck 3 straight from the server and returns from WebActivity with its
 * result. Finally it idles until the index reloads to four decks, with the added deck in row 2.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.FlashCardSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

/** The synced study category: its decks, and the deck sync after a deck is added on its page. */
@RunWith(RobolectricTestRunner.class)
public class StudyContentTest {
	private StubServer server;

	@After
	public void stop() {
		// Null when the test failed before startServer returned, so it is checked first.
		if (server != null) server.stop();
	}

	@Test
	public void deckSyncBringsTheDeckAddedOnThePage() throws Exception {
		server = SyncSupport.startServer();
		SyncSupport.sync(SyncSupport.KEY);
		// The study category as the category list makes it from the synced FCD resource.
		Application app = RuntimeEnvironment.getApplication();
		GraspCategory category = new GraspCategory(app, ResourceDB.getInstance(app).findByType(app, "FCD"));
		IndexActivity index = openCategory(category);
		ListView decks = index.findViewById(R.id.decks_lv);
		assertEquals(3, decks.getAdapter().getCount());
		assertEquals("Cardiology Basics|UB Sample|0.0%", row(index, 1));

		tap(index, R.id.add_remove_b);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		// The user's tap on the page's "Add" link of the third deck.
		try (InputStream in = new URL(category.getUrl() + "&add=3").openStream()) {
			// Reading the whole reply makes the request complete before the test moves on.
			in.readAllBytes();
		}
		web.finish();
		// Robolectric does not pass a finished activity's result to its caller, so the result
		// WebActivity set is handed to onActivityResult here.
		index.onActivityResult(0, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// Polls up to 200 idle rounds, each with 50 ms of looper time and 50 ms of real sleep,
		// until a fourth deck appears. If one never does, the assertion below fails.
		for (int i = 0; i < 200 && decks.getAdapter().getCount() < 4; i++) SyncSupport.idle();
		assertEquals("Emergency Medicine|UB Sample|0.0%", row(index, 2));
	}
}
