/*
 * Shows a record chosen in a dialog by calling the record view's displayRecord with false, then
 * closes the dialog.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

final class RecordResultHandler implements Handler.Callback {

    private IndexAndRecActivity activity;
    private Dialog dialog;

    RecordResultHandler(IndexAndRecActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Record selectedRecord = (Record) msg.obj;
        if (selectedRecord != null) {
           activity.recordView.displayRecord(selectedRecord, false);
        }
        // The dialog is dismissed even when msg.obj holds no record.
        dialog.dismiss();
        return false;
    }
}
