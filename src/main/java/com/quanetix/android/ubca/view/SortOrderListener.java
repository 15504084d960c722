/*
 * Maps the checked sort radio button to a SortOrder on the owning DeckListLayout's adapter. It
 * then reinitializes and invalidates the adapter so the list redraws in the new order.
 */
package com.quanetix.android.ubca.view;

import android.widget.RadioGroup;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.adapter.SortOrder;

/**
 * The listener for the deck sort buttons.
 *
 */
final class SortOrderListener implements RadioGroup.OnCheckedChangeListener {

	/**
	 * The containing DeckListLayout.
	 */
	private DeckListLayout owner;
	
	/**
	 * Constructor.
	 * @param deckListLayout the containing DeckListLayout
	 */
	SortOrderListener(DeckListLayout deckListLayout) {
		this.owner = deckListLayout;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId){
		case R.id.sort_by_title_b:
			owner.adapter.setSortOrder(SortOrder.deck_title);
			break;
		case R.id.sort_by_creator_b:
			owner.adapter.setSortOrder(SortOrder.creator);
			break;
		case R.id.sort_by_percent_complete_b:
			owner.adapter.setSortOrder(SortOrder.progress);
			break;
		}
		// An unrecognized id leaves the sort order unchanged, but the list is still reloaded.
		owner.adapter.init();
		owner.adapter.notifyDataSetInvalidated();
	}
}
