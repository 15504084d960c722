/*
 * Starts a search in the way the device type needs. Tablets get the in-activity search dialog with
 * any earlier text cleared. Phones start SearchActivity for a result with request code 0.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.view.View;

final class SearchClickListener implements View.OnClickListener {

    private MainActivity activity;

    SearchClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.isTabletFlag()) {
            // The search view is null until the first search dialog, so clearing it is optional.
            if (this.activity.searchView != null)
                this.activity.searchView.clearSearchText();

            // The dialog id is the ordinal of DialogId.search, so the activity's dialog creation
            // must map that same ordinal.
            this.activity.showDialog(DialogId.search.ordinal());
        } else {
            Intent intent;

            intent = new Intent();
            intent.setClass(SearchClickListener.this.activity,
                    SearchActivity.class);
            SearchClickListener.this.activity.startActivityForResult(intent, 0);
        }
    }
}
