/*
 * Opens the search dialog, first clearing any leftover text in the search panel when that panel
 * exists, so each search starts blank.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class SearchButtonListener implements View.OnClickListener {

    private IndexAndRecActivity activity;

    SearchButtonListener(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.searchPanel != null) {
            activity.searchPanel.clearSearchText();
        }
        activity.showDialog(DialogId.search.ordinal());
    }
}
