package com.quanetix.android.ubca.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.CardBox;

/**
 * Handler for the 'reset' button.
 *
 */
final class ResetDeckClickListener implements View.OnClickListener {
	/**
	 * The containing DeckInfo layout.
	 */
	final DeckInfoLayout parentLayout;

	/**
	 * The calling Activity.
	 */
	final UBActivity activity;
	
	/**
	 * The card box of the displayed category.
	 */
	final CardBox manager;
	
	/**
	 * The selected deck id.
	 */
	final int deckIndex;
	
	/**
	 * The displayed category.
	 */
	final GraspCategory category;
	
	/**
	 * The handler for the containing UBActivity.
	 */
	final Handler handler;

	/**
	 * Constructor.
	 * @param layout the containing DeckInfo layout
	 * @param activity the calling Activity
	 * @param manager the card box of the displayed category
	 * @param deckIndex the selected deck id
	 * @param category the displayed category
	 * @param handler the handler for the containing UBActivity
	 */
	ResetDeckClickListener(DeckInfoLayout layout, UBActivity activity, CardBox manager, int deckIndex, GraspCategory category, Handler handler) {
		this.parentLayout = layout;
		this.activity = activity;
		this.manager = manager;
		this.deckIndex = deckIndex;
		this.category = category;
		this.handler = handler;
	}
	
	@Override
	public final void onClick(View v) {
		// Nothing is cleared on this click; the deck is reset only when the dialog's positive
		// button is chosen.
		final AlertDialog.Builder alertDialogBuilder =
		    new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage(R.string.reset_deck_verfication_message);
		// Both dialog listeners receive this object so they can reach the shared state.
		alertDialogBuilder.setPositiveButton(R.string.reset, new ResetConfirmListener(this));
		alertDialogBuilder.setNegativeButton(R.string.cancel, new ResetCancelListener(this));

		// Create the alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
