package com.quanetix.android.ubca;

import android.view.View;

import com.quanetix.android.ubca.utility.AppSettings;

/**
 * An OnClickListener that marks the rating as done without rating.
 */
 final class RatingDoneDismissListener implements View.OnClickListener {

    private UBActivity activity;

    // constructor
    RatingDoneDismissListener(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Mark the rating as done and dismiss the dialog.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {
        AppSettings appSettings = AppSettings.getInstance(activity);

        // we're done with the ratings dialog
        appSettings.setProperty("rating_done", "true");
        activity.currentDialog.dismiss();
    }
}
