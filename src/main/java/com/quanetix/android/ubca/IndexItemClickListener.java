/*
 * Scrolls the record view to the tapped index entry, then closes the dialog holding the list.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class IndexItemClickListener implements AdapterView.OnItemClickListener {

    private IndexAndRecActivity activity;
    private Dialog dialog;
    IndexItemClickListener(IndexAndRecActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View listItem, int index, long id) {
        // The list position becomes the page key as text: the fourth entry, position 3, scrolls to
        // page "3".
        activity.recordView.scrollToPage("" + index);
        dialog.dismiss();
    }
}
