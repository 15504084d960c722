package com.quanetix.android.ubca.view;

import android.content.DialogInterface;

import com.quanetix.android.ubca.flashcard.Deck;

/**
 * Handler for verifying user wants to reset a deck.
 *
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * The handler earlier in the tree.
	 */
	private ResetDeckClickListener owner;

	/**
	 * Constructor.
	 * @param owner the handler earlier in the tree
	 */
	ResetConfirmListener(ResetDeckClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		/* reset the deck */
		owner.manager.clearDeck(owner.deckIndex);
		/* update progress */
		Deck deck = Deck.getDeck(owner.activity, owner.category, owner.deckIndex);
		owner.parentLayout.updateProgress(owner.activity, owner.manager, deck);
		// The handler may be null, in which case no reset message is sent.
		if (owner.handler != null){
			/* let the parent handler know that the deck has been reset */
			owner.handler.sendEmptyMessage(0);
		}
		/* close the dialog */
		dialog.dismiss();
	}

}
