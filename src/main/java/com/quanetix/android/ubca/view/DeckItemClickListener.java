package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.GraspDeckAdapter;
import com.quanetix.android.ubca.flashcard.Deck;

/**
 * Handler for user selecting a deck from the deck list.
 *
 */
final class DeckItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The calling activity.
	 */
	private UBActivity activity;
	
	/**
	 * The parent Activity handler.
	 */
	private Handler handler;

	/**
	 * Constructor.
	 * @param owner the containing DeckListLayout
	 * @param parentHandler the parent Activity handler
	 * @param activity the calling activity
	 */
	DeckItemClickListener(DeckListLayout owner, Handler parentHandler, UBActivity activity) {
		this.handler = parentHandler;
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		GraspDeckAdapter adapter = (GraspDeckAdapter)parent.getAdapter();
		/* ignore click if already selected for dual-panel mode (tablets) */
		if (position != adapter.getSelectedPosition()){
			Deck deck = (Deck)adapter.getItem(position);
			Message msg = new Message();
			// Message.obj carries the deck to the parent handler; 'what' is left at 0.
			msg.obj = deck;
			handler.sendMessage(msg);

			if (activity.isTabletFlag()){
				/* set the selected object */
				adapter.setSelectedPosition(position);
			}
		}
	}
}
