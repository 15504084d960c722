/*
 * Opens a saved MEDLINE search picked from favorites. A non-null MedlineDBSavable in msg.obj is
 * sent to MedlineActivity with a new MedlineCategory; a null obj is ignored.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.MedlineDBSavable;

final class FavoritesLinkHandler implements Handler.Callback {

    private FavoritesActivity favoritesActivity;
    private Activity activity;

    FavoritesLinkHandler(FavoritesActivity favoritesActivity, Activity activity) {
        this.favoritesActivity = favoritesActivity;
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        MedlineDBSavable savable = (MedlineDBSavable) msg.obj;
        if (savable != null) {
            Intent i = new Intent();
            i.setClass(activity, MedlineActivity.class);
            MedlineCategory cat = new MedlineCategory(activity);
            i.putExtra(ExtraKey.category.name(), cat);
            i.putExtra(ExtraKey.search_data.name(), savable);
            // The intent is built against the activity field but launched from favoritesActivity,
            // so the result for request code 0 comes back to favoritesActivity.
            favoritesActivity.startActivityForResult(i, 0);
        }
        return false;
    }
}
