/*
 * Opens IndexAndRecActivity for a Record delivered in the message obj, passed as the record extra.
 * A null obj is ignored.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

final class RecordResultCallback implements Handler.Callback {

    private MainActivity activity;

    RecordResultCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Record record = (Record) msg.obj;

        if (record != null) {
            Intent intent = new Intent();
            intent.setClass(RecordResultCallback.this.activity,
                    IndexAndRecActivity.class);
            intent.putExtra(ExtraKey.record.name(), record);
            // Request code 0 is also used by CategoryCallback, so both launches return to
            // MainActivity under the same code.
            RecordResultCallback.this.activity.startActivityForResult(intent, 0);
        }

        return false;
    }

}
