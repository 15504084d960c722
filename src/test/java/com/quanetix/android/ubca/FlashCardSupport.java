/*
 * Builds and drives the flash-card screens for the study tests. writeDecks fills the study
 * category's SQLite deck database directly, and openCategory and tapDeck open the deck list and a
 * study screen the way the app does. The remaining helpers tap buttons, wait out animations, and
 * read back rows, WebView pages and dialog texts. The reading helpers see only what has landed
 * after settle or a looper idle, so each must follow the tap it observes.
 */
package com.quanetix.android.ubca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.category.GraspCategory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Shared steps of the flash-card tests. */
final class FlashCardSupport {
	private FlashCardSupport() {}

	/**
	 * Writes the deck database of a study category: each deck as {id, name, question, answer, ...};
	 * a card's id is the number of its question ("Q12" is card 12).
	 */
	static void writeDecks(String category, Object[]... decks) {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(UBActivity.getBaseDataDir(app) + category + ".db");
		// The file is deleted before it is created, so each call replaces every deck and card
		// rather than adding to them; this is how a test simulates a deck update.
		file.getParentFile().mkdirs();
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE decks (id INTEGER, name TEXT, description TEXT, num_compartments INTEGER, date TEXT, deck_creator TEXT)");
		db.execSQL("CREATE TABLE flashcards (id INTEGER, deck_id INTEGER, question TEXT, question_type TEXT, answer TEXT, answer_type TEXT, answer_id INTEGER, notes TEXT)");
		for (Object[] deck : decks) {
			int deckId = (Integer) deck[0];
			ContentValues d = new ContentValues();
			d.put("id", deckId);
			d.put("name", (String) deck[1]);
			d.put("description", "About " + deck[1]);
			// Every deck gets three compartments, the boxes its card box is built from.
			d.put("num_compartments", 3);
			d.put("date", "2026-12-01");
			d.put("deck_creator", "Test");
			db.insert("decks", null, d);
			// Questions and answers follow the id and name in pairs; a deck given only {id, name}
			// gets no cards.
			for (int i = 2; i < deck.length; i += 2) {
				ContentValues c = new ContentValues();
				// Drops the first character and parses the rest: Q12 gives 12, and the answer id
				// is set to the same number.
				int cardId = Integer.parseInt(((String) deck[i]).substring(1));
				c.put("id", cardId);
				c.put("deck_id", deckId);
				c.put("question", (String) deck[i]);
				c.put("question_type", "text/plain");
				c.put("answer", (String) deck[i + 1]);
				c.put("answer_type", "text/plain");
				c.put("answer_id", cardId);
				db.insert("flashcards", null, c);
			}
		}
		db.close();
	}

	/** Opens the study category's deck list as the category list sends it. */
	static IndexActivity openCategory(GraspCategory category) {
		Intent open = new Intent().setClass(RuntimeEnvironment.getApplication(), IndexActivity.class)
				.putExtra(ExtraKey.category.name(), category);
		return Robolectric.buildActivity(IndexActivity.class, open).setup().visible().get();
	}

	/** The deck list row at position, as shown: title, creator, progress. */
	static String row(IndexActivity index, int position) {
		ListView lv = index.findViewById(R.id.decks_lv);
		// getView with no recycled view builds a fresh row straight from the adapter, so the row
		// can be read whatever the list has laid out or scrolled.
		View row = lv.getAdapter().getView(position, null, lv);
		return text(row, R.id.deck_title_tv) + "|" + text(row, R.id.deck_creator_tv) + "|" + text(row, R.id.deck_progress_tv);
	}

	/** Taps a deck row and opens the study screen the list starts. */
	static GraspStudyActivity tapDeck(IndexActivity index, int position) {
		ListView lv = index.findViewById(R.id.decks_lv);
		// performItemClick fires the item click listener without touch events; the idle lets the
		// list start the study screen.
		shadowOf(lv).performItemClick(position);
		ShadowLooper.idleMainLooper();
		Intent study = shadowOf(index).getNextStartedActivity();
		GraspStudyActivity activity = Robolectric.buildActivity(GraspStudyActivity.class, study).setup().visible().get();
		// The host's WebView reports each page it loads as finished, as a device's does.
		shadowOf((WebView) activity.findViewById(R.id.flash_card_answer_web_view)).performSuccessfulPageLoadClientCallbacks();
		settle();
		return activity;
	}

	/** Taps a button of the study screen and lets its animations run. */
	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	static void settle() {
		// Twenty steps of 100 ms move the main looper two seconds ahead in all, so delayed steps
		// and animations finish between taps.
		for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The page last loaded into a WebView of the screen. */
	static String page(Activity activity, int id) {
		// Returns the HTML passed to the last loadDataWithBaseURL call; the tests search it for a
		// card's text such as >Q1<.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** The texts of the dialog last shown, joined by '|'. */
	static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder out = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view is skipped together with all its children, so only text the user
		// could see is collected.
		if (view.getVisibility() != View.VISIBLE) return;
		// Each non-empty text is followed by '|', so the result ends with one, as in 0 cards|About
		// Empty|0.0% complete|.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
