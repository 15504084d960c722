/*
 * Handles taps on the browse history list. Choosing an entry other than the current one moves the
 * history position to it and posts that record to the given handler, which does the display.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.record.Record;

final class HistoryItemClickListener2 implements AdapterView.OnItemClickListener
    {
    private RecordView owner;
    private Handler handler;

    HistoryItemClickListener2(RecordView v, Handler handler)
        {
        owner = v;
        this.handler = handler;
        }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l)
        {
        // Tapping the entry already at the current position does nothing, so no message is sent.
        if (owner.history.getPosition() != i)
            {
            Record selectedRecord = (Record) owner.history.getItem(i);
            // The position is updated before sending, so the history already points at the new
            // entry when the handler runs.
            owner.history.setPosition(i);
            //this is just a messaging wrapper
            Message msg = new Message();
            msg.obj = selectedRecord;
            handler.sendMessage(msg);

            }
        }
    }
