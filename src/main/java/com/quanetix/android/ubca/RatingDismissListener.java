package com.quanetix.android.ubca;

import android.content.DialogInterface;
import android.os.Handler;

import com.quanetix.android.ubca.utility.AppSettings;

/**
 * An OnDismissListener for the rating Dialog.
 */
 final class RatingDismissListener implements DialogInterface.OnDismissListener {

    private UBActivity activity;
    private Handler handler;

    // constructor
    RatingDismissListener(UBActivity act, Handler handl) {
        activity = act;
        handler = handl;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onDismiss
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Update rating status on dismissing the dialog.
     * 
     * @param dialog the dialog that was dismissed
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {

        // remind later and reset the rating count
        AppSettings appSettings = AppSettings.getInstance(activity);
        appSettings.setProperty("rating_remind_later", "true");
        // The counter restarts at 1 rather than 0. Unlike the rating click listeners, these
        // settings are saved here.
        appSettings.setProperty("rating_open_ctr", "1"); // << reset counter
        appSettings.save(activity);

        // resume normal activity
        handler.sendEmptyMessage(0);
    }
}
