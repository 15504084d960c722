package com.quanetix.android.ubca;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.view.ClearHistoryLayout;

/**
 * A Handler.Callback to display a confirmation dialog for clearing the
 * favorites list.
 */
 final class FavoritesClearHandler implements Handler.Callback {

    final UBActivity activity;
    final ClearHistoryLayout refresher;
    final Handler handler;

    // constructor
    FavoritesClearHandler(UBActivity act, ClearHistoryLayout ref, Handler h) {
        activity = act;
        refresher = ref;
        handler = h;
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Display a confirmation dialog for clearing the favorites list.
     * 
     * @param msg the Message object to handle
     */
    @Override
    public final boolean handleMessage(Message msg) {

        // create a Dialog to delete favorites
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The creator id "CQfd" picks its own confirmation text.
        String message = activity.getString(AppSettings.getCreatorId(activity).equals("CQfd") ? R.string.remove_favorites_msg_cqfd
            : R.string.remove_favorites_msg_default);
        builder.setMessage(message);
        // The confirm listener reads activity, refresher and handler back from this object, so
        // they must be set before the dialog is shown.
        builder.setPositiveButton(activity.getString(R.string.yes), new FavoritesClearConfirmListener(this));
        builder.setNegativeButton(activity.getString(R.string.no), new FavoritesClearCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();

        return false;
    }
}
