/*
 * Checks the card-box scoring of the study screen on decks written straight to the category's
 * database. Each test writes its decks first, then opens the deck list and a study screen from it
 * through FlashCardSupport, taps the answer buttons, and reads the progress label, the question
 * page and the deck info dialog.
 */
package com.quanetix.android.ubca;

import static com.quanetix.android.ubca.FlashCardSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.quanetix.android.ubca.category.GraspCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card-box rules the study screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class CardBoxRulesTest {
	private final GraspCategory category = new GraspCategory("Study Decks");
	/**
	 * Four cards with ids 1 to 4, taken from the question numbers; writeDecks gives every deck
	 * three compartments.
	 */
	private final Object[] cardiology = {7, "Cardiology", "Q1", "A1", "Q2", "A2", "Q3", "A3", "Q4", "A4"};

	/** A wrong answer sends the card back to the first box, and the score falls with it. */
	@Test
	public void wrongAnswerGoesBackToTheFirstBox() {
		writeDecks("Study Decks", cardiology);
		GraspStudyActivity study = tapDeck(openCategory(category), 1);
		tap(study, R.id.grasp_got_it_right_b);
		tap(study, R.id.grasp_got_it_right_b);
		// Box 1 (two places) is full: its first card comes back.
		assertTrue(page(study, R.id.flash_card_question_web_view).contains(">Q1<"));
		// Two right answers on four cards read 25%, so here each right answer is worth 12.5
		// points, and the wrong answer below takes one back.
		assertEquals("(25.0%)", text(study.getWindow().getDecorView(), R.id.deck_progress_tv));
		tap(study, R.id.grasp_got_it_wrong_b);
		assertTrue(page(study, R.id.flash_card_question_web_view).contains(">Q1<"));
		assertEquals("(12.5%)", text(study.getWindow().getDecorView(), R.id.deck_progress_tv));
		tap(study, R.id.deck_info_b);
		// The info dialog lists each box as cards over places: after the wrong answer, one card
		// sits in each of the first two boxes.
		assertTrue(dialogTexts(), dialogTexts().contains("|1/1|1/2|0/4|"));
	}

	/** A deck is done when its last box is full; reset starts it over. */
	@Test
	public void finishedDeckAndReset() {
		writeDecks("Study Decks", new Object[] {3, "Short", "Q1", "A1"});
		GraspStudyActivity study = tapDeck(openCategory(category), 1);
		tap(study, R.id.grasp_got_it_right_b);
		// The deck has one card, so two right answers carry it to the last box and finish the deck
		// at 100%.
		tap(study, R.id.grasp_got_it_right_b);
		assertEquals(View.VISIBLE, study.findViewById(R.id.grasp_done_studying_ll).getVisibility());
		assertEquals(View.GONE, study.findViewById(R.id.deck_study_view_rl).getVisibility());
		assertEquals("(100.0%)", text(study.getWindow().getDecorView(), R.id.deck_progress_tv));
		tap(study, R.id.reset_b);
		assertEquals(View.VISIBLE, study.findViewById(R.id.deck_study_view_rl).getVisibility());
		assertEquals("(0.0%)", text(study.getWindow().getDecorView(), R.id.deck_progress_tv));
	}

	/** Opening the list drops from the card box the cards a deck update took out of a deck. */
	@Test
	public void cardBoxFollowsTheDeckDatabase() {
		writeDecks("Study Decks", cardiology);
		GraspStudyActivity study = tapDeck(openCategory(category), 1);
		tap(study, R.id.grasp_got_it_right_b);
		assertEquals("Cardiology|Test|12.5%", row(openCategory(category), 1));
		// Rewritten without Q1, the card answered right, so the reopened list no longer counts it
		// and the score falls back to 0%.
		writeDecks("Study Decks", new Object[] {7, "Cardiology", "Q2", "A2", "Q3", "A3", "Q4", "A4"});
		assertEquals("Cardiology|Test|0.0%", row(openCategory(category), 1));
	}
}
