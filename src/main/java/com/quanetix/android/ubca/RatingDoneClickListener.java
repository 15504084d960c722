package com.quanetix.android.ubca;

import android.view.View;

import com.quanetix.android.ubca.utility.AppSettings;

/**
 * An OnClickListener that marks the rating as done and opens the market
 * listing.
 */
 final class RatingDoneClickListener implements View.OnClickListener {

    private UBActivity activity;

    // constructor
    RatingDoneClickListener(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Mark the rating as done, open the market listing and dismiss the dialog.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {
        AppSettings appSettings = AppSettings.getInstance(activity);
        // The property is set but not saved here. Whether it persists depends on a later save of
        // AppSettings.
        appSettings.setProperty("rating_done", "true");
        UBActivity.openMarketListing(activity);
        // currentDialog must be non-null here. It is dismissed after the market listing is opened.
        activity.currentDialog.dismiss();
    }
}
