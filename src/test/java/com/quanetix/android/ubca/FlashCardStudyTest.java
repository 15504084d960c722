/*
 * Walks the main flash-card flow: decks written by FlashCardSupport are listed, one is studied
 * card by card, its info dialog is read, and the list is updated from the study screen's result.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.FlashCardSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quanetix.android.ubca.category.GraspCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashCardStudyTest {
	private final GraspCategory category = new GraspCategory("Study Decks");

	/** The job: list the decks, study one card, see the card box, and the list follows. */
	@Test
	public void studyDeckFromTheList() {
		// The list orders decks by name, so Anatomy takes row 1 and Cardiology row 2, though
		// Cardiology is written first.
		writeDecks("Study Decks", new Object[] {7, "Cardiology", "Q1", "A1", "Q2", "A2", "Q3", "A3", "Q4", "A4"},
				new Object[] {8, "Anatomy", "Q5", "A5"});
		IndexActivity index = openCategory(category);
		assertEquals("Anatomy|Test|0.0%", row(index, 1));
		assertEquals("Cardiology|Test|0.0%", row(index, 2));

		GraspStudyActivity study = tapDeck(index, 2);
		assertEquals("Cardiology", text(study.getWindow().getDecorView(), R.id.deck_title_tv));
		assertTrue(page(study, R.id.flash_card_question_web_view).contains(">Q1<"));

		// Rotate turns the card over: the answer layout shows and the question layout goes.
		tap(study, R.id.grasp_rotate_b);
		assertTrue(page(study, R.id.flash_card_answer_web_view).contains(">A1<"));
		assertEquals(View.VISIBLE, study.findViewById(R.id.flash_card_answer_layout).getVisibility());
		assertEquals(View.GONE, study.findViewById(R.id.flash_card_question_layout).getVisibility());

		// A right answer moves on to the next card and shows it question side up.
		tap(study, R.id.grasp_got_it_right_b);
		assertTrue(page(study, R.id.flash_card_question_web_view).contains(">Q2<"));
		assertEquals(View.VISIBLE, study.findViewById(R.id.flash_card_question_layout).getVisibility());
		assertEquals("(12.5%)", text(study.getWindow().getDecorView(), R.id.deck_progress_tv));

		tap(study, R.id.deck_info_b);
		// The dialog shows the card count, the description writeDecks builds as About plus the
		// name, the score, and then each box as cards over places.
		assertTrue(dialogTexts(), dialogTexts().contains("4 cards|About Cardiology|12.5% complete|1/1|1/2|0/4|"));

		// Finishing hands the deck id back and the list shows the deck's new score.
		Intent result = shadowOf(study).getResultIntent();
		assertEquals(7, result.getIntExtra(ExtraKey.deck_id.name(), -1));
		// The finished activity's result is not delivered to the list by itself here, so it is
		// passed in by hand.
		index.onActivityResult(0, shadowOf(study).getResultCode(), result);
		assertEquals("Cardiology|Test|12.5%", row(index, 2));

		// Sorted by progress, and the order is kept for the next visit.
		index.findViewById(R.id.sort_by_percent_complete_b).performClick();
		// At 12.5% against Anatomy's 0%, Cardiology moves to the top. A freshly opened list shows
		// the same order, so the chosen order is stored.
		assertEquals("Cardiology|Test|12.5%", row(index, 1));
		assertEquals("Cardiology|Test|12.5%", row(openCategory(category), 1));
	}

	/** An empty deck shows its notice on the study screen and zero counts in the deck info. */
	@Test
	public void emptyDeck() {
		writeDecks("Study Decks", new Object[] {9, "Empty"});
		GraspStudyActivity study = tapDeck(openCategory(category), 1);
		// The notice is shown as a dialog as soon as the study screen opens, before any tap.
		assertTrue(dialogTexts(), dialogTexts().contains("This deck has no cards."));
		tap(study, R.id.deck_info_b);
		assertTrue(dialogTexts(), dialogTexts().contains("0 cards|About Empty|0.0% complete|"));
	}
}
