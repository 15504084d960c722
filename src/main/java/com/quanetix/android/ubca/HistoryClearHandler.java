package com.quanetix.android.ubca;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.view.ClearHistoryLayout;

/**
 * A Handler.Callback to display a confirmation dialog for clearing the
 * history list.
 */
 final class HistoryClearHandler implements Handler.Callback {

    final UBActivity activity;
    final ClearHistoryLayout refresher;
    final Handler handler;

    // constructor
    HistoryClearHandler(UBActivity act, ClearHistoryLayout ref, Handler h) {
        activity = act;
        refresher = ref;
        handler = h;
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Display a confirmation dialog for clearing the history list.
     * 
     * @param msg the Message object to handle
     */
    @Override
    public final boolean handleMessage(Message msg) {

        // create a Dialog to delete the history
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The history message has no creator-specific variant, unlike the favorites one.
        String message = activity.getString(R.string.remove_history_msg);
        builder.setMessage(message);
        // The confirm and dismiss listeners receive this object, so activity, refresher and
        // handler must be set by then.
        builder.setPositiveButton(activity.getString(R.string.yes), new ClearRecordsConfirmListener(this));
        builder.setNegativeButton(activity.getString(R.string.no), new DismissOnClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
