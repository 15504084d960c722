package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

/**
 * A Handler for opening a RecordActivity.
 */
 final class RecordOpenHandler2 implements Handler.Callback {

    private UBActivity activity;

    // constructor
    RecordOpenHandler2(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Open a RecordActivity for the given Record object.
     * 
     * @param msg the Message object to handle
     */
    @Override
    public final boolean handleMessage(Message msg) {

        // open the RecordActivity for this record
        Intent intent = new Intent();
        // Tablets open the combined index-and-record screen instead of RecordActivity.
        intent.setClass(activity, activity.isTablet ? IndexAndRecActivity.class : RecordActivity.class);
        // msg.obj must be a Record.
        intent.putExtra(ExtraKey.record.name(), (Record) msg.obj);
        activity.startActivityForResult(intent, 0);

        return false;
    }
}
