/*
 * Turns a category tap on the panel into the activity's result. The message's obj is the chosen
 * Category. A content-based category dismisses the panel dialog, builds a result Intent, sets it
 * with RESULT_FIRST_USER and finishes the activity. Any other category is ignored.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.view.PanelListType;

/**
 * A Handler.Callback for selecting a category from the panel.
 */
 final class CategorySelectHandler implements Handler.Callback {

    /**
     * The activity whose result is set and which is finished on a content-based selection.
     */
    private UBActivity activity;
    /**
     * The category panel dialog, dismissed before the result is returned.
     */
    private Dialog dialog;

    // constructor
    CategorySelectHandler(UBActivity act, Dialog dial) {
        activity = act;
        dialog = dial;
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to a click event from the category panel.
     * 
     * @param msg the Message object to handle
     */
    @Override
    public final boolean handleMessage(Message msg) {

        // A null obj throws NullPointerException at the next line, and any non-Category obj throws
        // ClassCastException here.
        Category category = (Category) msg.obj;
        if (category.isContentBased()) {
            // dismiss the category panel
            dialog.dismiss();

            // return the selection to the caller
            Intent intent = new Intent();
            // History and favorites carry the same jump flag, with the key's own name as its
            // value. The caller tells them apart only by the PanelListType ordinal, for example
            // history.ordinal() versus favorites.ordinal().
            if (category instanceof HistoryCategory) {
                intent.putExtra(ExtraKey.goto_favs_history.name(), ExtraKey.goto_favs_history.name());
                intent.putExtra(ExtraKey.favorites_or_history.name(), PanelListType.history.ordinal());

            } else if (category instanceof FavoritesCategory) {
                intent.putExtra(ExtraKey.goto_favs_history.name(), ExtraKey.goto_favs_history.name());
                intent.putExtra(ExtraKey.favorites_or_history.name(), PanelListType.favorites.ordinal());

            } else {
                // Any other content-based category is passed whole under the category key.
                intent.putExtra(ExtraKey.category.name(), category);
            }

            // RESULT_FIRST_USER keeps this selection apart from RESULT_OK and RESULT_CANCELED in
            // the caller's onActivityResult.
            activity.setResult(Activity.RESULT_FIRST_USER, intent);
            activity.finish();
        }

        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
}
