/*
 * Redraws the main screen's favorites view for any message, calling showContent with a null second
 * argument and true.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class MainRefreshHandler implements Handler.Callback {

    private MainActivity activity;


    MainRefreshHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.favoritesView.showContent(activity, null, true);
        return false;
    }
}
