/*
 * Starts the screen for a category chosen on the main screen, only for content-based categories
 * and always with request code 0. History and favorites both open FavoritesActivity and are told
 * apart by a PanelListType ordinal. A MedlineCategory opens MedlineActivity, and anything else
 * opens IndexActivity with the category itself as an extra.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.view.PanelListType;

final class CategoryOpenHandler implements Handler.Callback {

    private MainActivity activity;

    CategoryOpenHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is used without a null check, so every message must carry a Category.
        Category category = (Category) msg.obj;
        if (category.isContentBased()) {
            Intent i = new Intent();
            if (category instanceof HistoryCategory) {
                i.setClass(activity, FavoritesActivity.class);
                // The list type travels as an int ordinal, so the receiver has to map it back by
                // PanelListType's declaration order; reordering that enum changes which list
                // opens.
                i.putExtra(ExtraKey.favorites_or_history.name(), PanelListType.history.ordinal());
            } else if (category instanceof FavoritesCategory) {
                i.setClass(activity, FavoritesActivity.class);
                i.putExtra(ExtraKey.favorites_or_history.name(), PanelListType.favorites.ordinal());
            } else if (category instanceof MedlineCategory) {
                i.setClass(activity, MedlineActivity.class);
                i.putExtra(ExtraKey.category.name(), category);
            } else {
                i.setClass(activity, IndexActivity.class);
                i.putExtra(ExtraKey.category.name(), category);
            }
            activity.startActivityForResult(i, 0);
        }
        return false;
    }
}
