/*
 * Shows the record picked from a dialog's list in the record view, then closes the dialog.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.adapter.RecordListModel;
import com.quanetix.android.ubca.record.Record;

final class RecordItemClickListener implements AdapterView.OnItemClickListener {

    private IndexAndRecActivity activity;
    private Dialog dialog;
    RecordItemClickListener(IndexAndRecActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View listItem, int position, long id) {
        // The list's adapter must be a RecordListModel, and the item at the tapped position is the
        // Record to show.
        RecordListModel listModel = (RecordListModel) parent.getAdapter();
        Record record = (Record) listModel.getItem(position);
        activity.recordView.showRecord(record);
        dialog.dismiss();
    }
}
