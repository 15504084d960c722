/*
 * Tests search after a sync with the key SEARCH66. Typing part of a title lists the matching
 * entries, and a tapped entry opens its record. A search started from a record hands the chosen
 * entry back as a result. The home screen widget opens the search through MainActivity, and with a
 * speech recogniser installed that search starts with voice input. The type helper sets the search
 * text, idles until the progress bar hides and reads the list. tap clicks an entry found by its
 * text, and speak answers a voice request the way a recogniser would.
 */
package com.quanetix.android.ubca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search, after a sync of the sample content (user SEARCH66: categories Demo and Handbook): the
 * search screen from the home screen and from a record, and the home-screen search widget.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private StubServer server;

	@Before
	public void syncContent() throws Exception {
		// Each test gets a fresh server and a finished sync. stopServer ends the server even when
		// a test fails.
		server = SyncSupport.startServer();
		SyncSupport.sync("SEARCH66");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Part of a title lists the entries of both categories that match; a tap opens the record; no match lists none. */
	@Test
	public void searchFromHomeListsMatchesAndOpensTheChosenRecord() throws Exception {
		MainActivity main = HomeSupport.home();
		main.findViewById(R.id.search_b).performClick();
		SearchActivity search = HomeSupport.next(main, SearchActivity.class);
		// no speech recogniser under the host: the voice button is hidden
		assertEquals(View.GONE, search.findViewById(R.id.voice_search_ib).getVisibility());

		// A text with no match empties the list, and the message quotes that text.
		assertEquals(Arrays.asList(), type(search, "Zzz"));
		assertEquals("No results found for \"Zzz\"", ((TextView) search.findViewById(R.id.search_message_tv)).getText().toString());

		// A two-letter prefix already lists matches: Nephrotic syndrome and Next, in this order.
		assertEquals(Arrays.asList("Nephrotic syndrome", "Next"), type(search, "Ne"));
		tap(search, "Nephrotic syndrome");
		RecordActivity record = HomeSupport.next(search, RecordActivity.class);
		// The opened record's loaded page is checked for text of the chosen entry.
		assertTrue(HomeSupport.loadedHtml(record.getWindow().getDecorView()).contains("Heavy proteinuria"));
	}

	/** Search opened from a record returns the chosen entry to that record's screen, which shows it. */
	@Test
	public void searchFromARecordReturnsTheEntryToIt() throws Exception {
		MainActivity main = HomeSupport.home();
		main.findViewById(R.id.search_b).performClick();
		SearchActivity search = HomeSupport.next(main, SearchActivity.class);
		// Opens Next first, so that a record screen exists to start the second search from.
		type(search, "Next");
		tap(search, "Next");
		RecordActivity record = HomeSupport.next(search, RecordActivity.class);
		HomeSupport.loadedHtml(record.getWindow().getDecorView());

		record.findViewById(R.id.search_b).performClick();
		SearchActivity fromRecord = HomeSupport.next(record, SearchActivity.class);
		type(fromRecord, "Asth");
		tap(fromRecord, "Asthma");
		// Picking an entry in a search started from a record finishes the search with result code
		// 1 instead of opening a new screen.
		assertTrue(fromRecord.isFinishing());
		assertEquals(1, shadowOf(fromRecord).getResultCode());
		// Hands the result back to the record screen, which is expected to show the entry itself
		// rather than start another activity.
		HomeSupport.returnResult(fromRecord, record);
		assertEquals(null, shadowOf(record).getNextStartedActivity());
		String html = null;
		// Polls for up to 100 idle rounds until the record's page holds the new entry's text. The
		// assertion prints the last page if it never does.
		for (int i = 0; i < 100 && (html == null || !html.contains("airway")); i++) {
			SyncSupport.idle();
			html = HomeSupport.loadedHtml(record.getWindow().getDecorView());
		}
		assertTrue(html, html.contains("Reversible airway obstruction"));
	}

	/** The widget, sent APPWIDGET_UPDATE, shows the app's name; its tap opens MainActivity, which opens the search. */
	@Test
	public void widgetShowsTheAppNameAndItsTapOpensTheSearch() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// Creates a widget for the provider with its layout, which runs the provider's update.
		int id = shadowOf(widgets).createWidget(SearchWidgetProvider.class, R.layout.search_widget_rl);
		View widget = shadowOf(widgets).getViewFor(id);
		assertEquals("UB Clinical Reference", ((TextView) widget.findViewById(R.id.search_widget_tv)).getText().toString());
		// No recogniser is installed in this test, so the widget hides its voice button as well.
		assertEquals(View.GONE, widget.findViewById(R.id.voice_search_ib).getVisibility());
		widget.findViewById(R.id.search_ib).performClick();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The tap's action is widget_search, and MainActivity is then expected to go on to the
		// search.
		assertEquals("widget_search", tap.getAction());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().visible().get();
		// MainActivity starts the search only after work on the main looper, so the test idles for
		// up to 40 rounds until a started activity is waiting.
		for (int i = 0; i < 40 && shadowOf(main).peekNextStartedActivity() == null; i++) SyncSupport.idle();
		SearchActivity search = HomeSupport.next(main, SearchActivity.class);
		// Typing also works in a search reached this way: Ast lists only Asthma.
		assertEquals(Arrays.asList("Asthma"), type(search, "Ast"));
	}

	/** With a speech recogniser the widget's search starts voice input (15589); the spoken word's first match opens, once. */
	@Test
	public void widgetSearchWithARecogniserOpensTheFirstMatchOfTheSpokenWord() throws Exception {
		SearchActivity search = searchFromTheWidgetWithARecogniser();

		// The search screen asks for speech input at once, with request code 15589.
		ShadowActivity.IntentForResult voice = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
		assertEquals(15589, voice.requestCode);
		RecordActivity record = speak(search, voice, "nephrotic");
		assertTrue(HomeSupport.loadedHtml(record.getWindow().getDecorView()).contains("Heavy proteinuria"));
		// No second activity is started after the first match opens.
		assertEquals("opened once", null, shadowOf(search).getNextStartedActivity());
	}

	/** A spoken entry's whole name opens it at once, and a search typed after that lists all its matches. */
	@Test
	public void widgetVoiceSearchOfAWholeNameThenATypedSearch() throws Exception {
		SearchActivity search = searchFromTheWidgetWithARecogniser();
		RecordActivity record = speak(search, shadowOf(search).getNextStartedActivityForResult(), "Asthma");
		assertTrue(HomeSupport.loadedHtml(record.getWindow().getDecorView()).contains("Reversible airway obstruction"));
		// After the voice search, the same screen takes typed text and lists every match, not only
		// the first.
		assertEquals(Arrays.asList("Nephrotic syndrome", "Next"), type(search, "Ne"));
	}

	/** With a speech recogniser installed, the widget's tap opens MainActivity, which opens the search. */
	private static SearchActivity searchFromTheWidgetWithARecogniser() throws Exception {
		// A ResolveInfo registered for ACTION_RECOGNIZE_SPEECH makes a recogniser appear installed
		// to any package manager query for that intent.
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new android.content.pm.ActivityInfo();
		recogniser.activityInfo.packageName = "com.example.speech";
		recogniser.activityInfo.name = "Recogniser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		// The same intent the widget's tap sends: MainActivity with the action widget_search.
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("widget_search");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().visible().get();
		for (int i = 0; i < 40 && shadowOf(main).peekNextStartedActivity() == null; i++) SyncSupport.idle();
		return HomeSupport.next(main, SearchActivity.class);
	}

	/** Answers the search's voice input with the spoken word and returns the record that opens. */
	private static RecordActivity speak(SearchActivity search, ShadowActivity.IntentForResult voice, String word) throws Exception {
		// Takes the voice request off the started-activity queue, so the wait below sees only what
		// the result starts.
		shadowOf(search).getNextStartedActivity();
		ArrayList<String> spoken = new ArrayList<>(Arrays.asList(word));
		// -1 is Activity.RESULT_OK, and the spoken word is the only entry in EXTRA_RESULTS.
		shadowOf(search).receiveResult(voice.intent, -1, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
		// Idles for up to 100 rounds until the search starts a record screen.
		for (int i = 0; i < 100 && shadowOf(search).peekNextStartedActivity() == null; i++) SyncSupport.idle();
		return HomeSupport.next(search, RecordActivity.class);
	}

	/** Types the text into the search box and returns the listed entries once the search has ended. */
	private static List<String> type(SearchActivity search, String text) throws Exception {
		((EditText) search.findViewById(R.id.search_et)).setText(text);
		View progress = search.findViewById(R.id.search_prog_bar_rl);
		// Idles once before the progress bar is checked, so the text change is handled first;
		// after that it idles up to 100 more rounds while the bar shows.
		SyncSupport.idle();
		for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) SyncSupport.idle();
		ListView list = search.findViewById(R.id.search_lv);
		List<String> shown = new ArrayList<>();
		// A hidden list counts as no results, which is how the no-match case returns an empty
		// list.
		if (list.getVisibility() == View.VISIBLE)
			for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(String.valueOf(list.getAdapter().getItem(i)));
		return shown;
	}

	/** Taps the listed entry with this text. */
	private static void tap(SearchActivity search, String text) throws Exception {
		ListView list = search.findViewById(R.id.search_lv);
		// position finds the row with this text, and performItemClick is given that position as
		// both position and id.
		int at = HomeSupport.position(list, text);
		list.performItemClick(null, at, at);
		SyncSupport.idle();
	}
}
