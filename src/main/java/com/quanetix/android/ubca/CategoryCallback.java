/*
 * Opens IndexAndRecActivity for the favorites or history list chosen in a message. The message obj
 * must be a PanelListType. Favorites builds a FavoritesCategory and every other value builds a
 * HistoryCategory. The category and the type's ordinal travel to the new activity as intent
 * extras.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.view.PanelListType;

final class CategoryCallback implements Handler.Callback {

    private MainActivity activity;

    CategoryCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // A null obj makes the switch below throw a NullPointerException.
        PanelListType type = (PanelListType) msg.obj;
        ContentCategory category;

        switch (type) {
            case favorites:
                category = new FavoritesCategory(this.activity);
                break;
            default:
                category = new HistoryCategory(this.activity);
        }

        Intent intent = new Intent();
        intent.setClass(CategoryCallback.this.activity,
                IndexAndRecActivity.class);

        intent.putExtra(ExtraKey.category.name(), category);
        // The ordinal depends on the declaration order of PanelListType, so reordering that enum
        // changes what the receiver reads.
        intent.putExtra(ExtraKey.favorites_or_history.name(), type.ordinal());
        // Request code 0 returns the result to MainActivity's onActivityResult under that code.
        CategoryCallback.this.activity.startActivityForResult(intent, 0);

        return false;
    }
}
