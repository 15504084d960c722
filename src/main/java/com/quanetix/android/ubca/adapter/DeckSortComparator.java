/*
 * Sorts deck ids by looking up their Deck objects in the adapter's map and switching on the
 * adapter's current sortOrder.
 */
package com.quanetix.android.ubca.adapter;

import com.quanetix.android.ubca.flashcard.Deck;

import java.util.Comparator;

final class DeckSortComparator implements Comparator {

	private GraspDeckAdapter adapter;
	
	DeckSortComparator(GraspDeckAdapter adapter) {
		this.adapter = adapter;
	}

	public final int compare(Object did1, Object did2) {

		int pe = 0;
		
		Deck d1 = (Deck)adapter.decks.get((Integer)did1);
		Deck d2 = (Deck)adapter.decks.get((Integer)did2);
		
		// If either id has no deck, the pair compares equal.
		if (d1 != null && d2 != null) {
			switch (adapter.sortOrder) {
			case deck_title_asc:
				// The _asc variants swap the operands of their counterparts.
				pe = d2.getName().compareToIgnoreCase(d1.getName());
				break;
			case creator:
				// decks the user created come first
				if (d1.isCreated() && d2.isCreated() || !d1.isCreated() && !d2.isCreated())
					pe = d1.getCreator().compareToIgnoreCase(d2.getCreator());
				else if (d1.isCreated())
					pe = -1;
				else if (d2.isCreated())
					pe = 1;
				break;
			case creator_asc:
				pe = d2.getCreator().compareToIgnoreCase(d1.getCreator());
				break;
			case progress:
				// Fractions are scaled by 100 and truncated to int before subtracting, e.g. 0.75
				// vs 0.5 gives 25.
				pe = (int)((d2.getPercentCorrect() * 100) - (d1.getPercentCorrect() * 100));
				break;
			case progress_asc:
				pe = (int)((d1.getPercentCorrect() * 100) - (d2.getPercentCorrect() * 100));
				break;
			case deck_title:
			default:
				pe = d1.getName().compareToIgnoreCase(d2.getName());
			}
		}
		
		return pe;
	}
}
