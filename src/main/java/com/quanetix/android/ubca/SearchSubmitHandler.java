/*
 * Runs a search typed into the index panel. The term in msg.obj becomes an IndexRecord for the
 * panel's category; the record view shows it and the panel then closes. The soft keyboard is
 * hidden whether or not a term came in.
 */
package com.quanetix.android.ubca;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.PageId;

final class SearchSubmitHandler implements Handler.Callback {

    private IndexAndRecActivity activity;

    SearchSubmitHandler(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String searchTerm = (String) msg.obj;
        if (searchTerm != null) {
            IndexRecord record = new IndexRecord(new PageId(searchTerm), (ContentCategory) activity.indexPanel.getCategory());
            // This flag makes LinkClickHandler open the next page link without a category, and
            // that handler then clears it.
            activity.fromIndexSearch = true;
            activity.recordView.showRecord(record);
            activity.indexPanel.setPanelOpen(false, true);
        }
        // Hiding the keyboard needs the search field's window token; with no field, nothing is
        // hidden.
        EditText searchBox = activity.indexPanel.getSearchField();
        if (searchBox != null) {
            // Hide the soft keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
        return false;
    }
}
