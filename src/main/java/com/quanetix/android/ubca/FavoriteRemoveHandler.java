/*
 * Shows a yes/no confirmation for removing one favorite, given a message whose obj is a
 * RecordEntry. An entry with neither a Record nor a savable shows nothing. Yes hands this handler,
 * the record and the savable to FavoriteRemoveConfirmListener, which reads activity and refresher
 * from it to delete and redraw. No only dismisses.
 */
package com.quanetix.android.ubca;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.RecordEntry;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.view.ClearHistoryLayout;

/**
 * A Handler.Callback to display a confirmation dialog for removing a favorite.
 */
 final class FavoriteRemoveHandler implements Handler.Callback {

    /**
     * Package-visible so FavoriteRemoveConfirmListener can build FavoriteRecords and the database
     * from it.
     */
    final UBActivity activity;
    /**
     * Redrawn by the confirm listener after a deletion.
     */
    final ClearHistoryLayout refresher;

    // constructor
    FavoriteRemoveHandler(UBActivity act, ClearHistoryLayout ref) {
        activity = act;
        refresher = ref;
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Display a confirmation dialog for removing a favorite.
     * 
     * @param msg the Message object to handle
     */
    @Override
    public final boolean handleMessage(Message msg) {

        Object obj = msg.obj;
        RecordEntry recEntry = (RecordEntry) obj;
        // Logs the entry's string form; a null entry logs "null" but then fails on the next line.
        Log.i("ub", "" + recEntry);
        Record record = recEntry.getRecord();
        // When both are present, the confirm listener deletes only the Record and ignores the
        // savable.
        MedlineDBSavable savable = recEntry.getSavable();

        // if there's something to delete
        if (record != null || savable != null) {

            // create a dialog to delete the favorite
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The message is prefix, entry title, then a suffix chosen by whether the creator id
            // equals the fixed value compared here.
            String message = activity.getString(R.string.remove_favorite_msg_1) + recEntry.getTitle()
                    + activity.getString(AppSettings.getCreatorId(activity).equals("CQfd") ? R.string.remove_favorite_msg_2_cqfd
                        : R.string.remove_favorite_msg_2_default);
            builder.setMessage(message);
            builder.setPositiveButton(activity.getString(R.string.yes), new FavoriteRemoveConfirmListener(this, record, savable));
            builder.setNegativeButton(activity.getString(R.string.no), new FavoriteRemoveCancelListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }

        return false;
    }
}
