/*
 * Passes save notifications to MedlineActivity's search view. That view must exist when a message
 * arrives, since searchView is used without a null check.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class MedlineSaveCallback implements Handler.Callback {

    private MedlineActivity activity;

    MedlineSaveCallback(MedlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Refreshes the recent button and favourites banner on any message.
        this.activity.searchView.refreshRecentButton(MedlineSaveCallback.this.activity);
        return false;
    }

}
