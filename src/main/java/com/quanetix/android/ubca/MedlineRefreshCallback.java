/*
 * Refreshes the pages of the MedlineActivity results view on any message, ignoring its contents.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class MedlineRefreshCallback implements Handler.Callback {

    private MedlineActivity activity;

    MedlineRefreshCallback(MedlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        this.activity.resultsView.refreshPages();
        return false;
    }

}
