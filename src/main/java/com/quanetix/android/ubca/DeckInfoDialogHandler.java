/*
 * Callback for the deck info dialog's layout: any message makes the activity's deckController
 * reload the current card.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class DeckInfoDialogHandler implements Handler.Callback {

    private DeckInfoClickListener parent;

    DeckInfoDialogHandler(DeckInfoClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        parent.parent.activity.deckController.reloadCard();
        return false;
    }
}
