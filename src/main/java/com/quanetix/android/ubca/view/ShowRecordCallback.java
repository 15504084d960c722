/*
 * Shows the Record carried in message.obj through RecordView.showRecord, which adds it to history;
 * RecordView maps it to new_rec messages from its web view client.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

//A simple callback to display a record
final class ShowRecordCallback implements Handler.Callback
    {
    private RecordView owner;

    ShowRecordCallback(RecordView v)
        {
        owner = v;
        }

    @Override
    public final boolean handleMessage(Message message)
        {
        owner.showRecord((Record)message.obj);
        return false;
        }
    }
