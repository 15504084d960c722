/*
 * Loads the current record's content off the UI thread, then signals the RecordView's UI handler
 * to update the display.
 */
package com.quanetix.android.ubca.view;

import android.os.Message;

final class RecordLoadTask implements Runnable
    {
    private RecordView owner;

    RecordLoadTask(RecordView v, boolean addHistory)
        {
        owner = v;
        navigating = addHistory;
        }

    private boolean navigating;

    @Override
    public final void run()
        {
        owner.currentRecord.loadContent(owner.activity);
        Message msg = new Message();
        // arg1 says whether to add the record to history; arg2 set to 1 asks the update callback
        // to load the view.
        msg.arg1 = navigating ? 1 : 0;
        msg.arg2 = 1;
        owner.uiHandler.sendMessage(msg);
        }
    }
