/*
 * Takes a Deck from msg.obj, hands it to the activity's deckController, closes the index panel and
 * makes the deck info button in the record layout visible.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.flashcard.Deck;

final class DeckInfoHandler implements Handler.Callback {

    final IndexAndRecActivity activity;

    DeckInfoHandler(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Deck deck = (Deck) msg.obj;
        activity.deckController.setDeck(deck);
        activity.indexPanel.setPanelOpen(false, true);
        RelativeLayout recordLayout = (RelativeLayout) activity.findViewById(R.id.record_layout);
        Button btn = (Button) recordLayout.findViewById(R.id.deck_info_b);
        btn.setVisibility(View.VISIBLE);
        // The listener keeps this handler, which is how the later deck info dialog reaches the
        // activity and its deckController.
        btn.setOnClickListener(new DeckInfoClickListener(this));
        return false;
    }
}
