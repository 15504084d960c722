package com.quanetix.android.ubca.view;

import android.view.View;

final class SaveAndHideClickListener implements View.OnClickListener {

	private GraspStudyController owner = null;
	
	/**
	 * Constructor
	 */
	SaveAndHideClickListener(GraspStudyController container) {
		super();
		
		owner = container;
	}
	
	@Override
	public final void onClick(final View component) {
		// Clears the deck's card box before the view update, so studying starts over with the
		// first card.
		owner.cardLoader.clearDeck(owner.deck.getId());
		
		owner.updateCardView(false, false, true);
	}
	
}
