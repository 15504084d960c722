/*
 * Opens a deck information dialog when the deck info button is tapped. It reaches the activity
 * through the DeckInfoHandler that installed this listener, then reads the category and deck id
 * from deckController and loads the Deck. The deck is shown in a DeckInfoLayout whose Handler
 * callback, DeckInfoDialogHandler, reloads the card. The dialog is square and centred, dims what
 * lies behind it and closes on a touch outside.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.Deck;
import com.quanetix.android.ubca.view.DeckInfoLayout;

final class DeckInfoClickListener implements View.OnClickListener {

    final DeckInfoHandler parent;

    DeckInfoClickListener(DeckInfoHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        IndexAndRecActivity activity = parent.activity;
        GraspCategory category = parent.activity.deckController.getCategory();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Deck deck = Deck.getDeck(activity, category, parent.activity.deckController.getDeckId());
        DeckInfoLayout layout = new DeckInfoLayout(activity, category, deck, new Handler(new DeckInfoDialogHandler(this)));
        dialog.setContentView(layout);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
        // The side is the shorter screen side less 120 pixels: on a 720×1280 display the dialog is
        // 600×600 in either orientation.
        int width = Math.min(dm.widthPixels, dm.heightPixels) - 120;
        int height = width;
        lp.gravity = Gravity.CENTER;
        lp.width = width;
        lp.height = height;
        lp.dimAmount = 0.5f;
        // Assigning flags replaces whatever flags the window had with just these two.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
