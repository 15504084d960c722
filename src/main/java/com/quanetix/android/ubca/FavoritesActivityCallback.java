/*
 * Redraws the favorites view of its FavoritesActivity on any message, passing null and true to
 * showContent. The message contents are ignored.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class FavoritesActivityCallback implements Handler.Callback {

    private FavoritesActivity activity;

    FavoritesActivityCallback(FavoritesActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        this.activity.favoritesView.showContent(FavoritesActivityCallback.this.activity, null, true);
        return false;
    }

}
