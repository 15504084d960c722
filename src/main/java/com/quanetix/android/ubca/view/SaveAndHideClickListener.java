package com.quanetix.android.ubca.view;

import android.view.View;

final class SaveAndHideClickListener implements View.OnClickListener {

	private GraspCardView owner = null;
	
	/**
	 * Constructor
	 */
	SaveAndHideClickListener(GraspCardView container) {
		super();
		
		owner = container;
	}
	
	@Override
	public final void onClick(final View component) {
		// Saves the current card before the view update, so the save happens while that card is
		// still current.
		owner.cardLoader.saveCard(owner.deck.getCurrentCard());
		
		owner.updateCardView(false, false, true);
	}
	
}
