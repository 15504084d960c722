/*
 * Receives the record chosen from a journal's table of contents and shows it through the owning
 * RecordView, which also adds it to the history.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.WebRecord;

final class JournalReadyCallback implements Handler.Callback
    {
    private RecordUpdateCallback owner;

    JournalReadyCallback(RecordUpdateCallback callback)
        {
        owner = callback;
        }

    @Override
    public final boolean handleMessage(Message message)
        {
        // message.obj must be a WebRecord, or the cast fails.
        WebRecord rec = (WebRecord) message.obj;
        owner.owner.showRecord(rec);
        return false;
        }
    }
