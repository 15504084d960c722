/*
 * Handles a tap on a journal list row. On tablets it first records the row as selected in the
 * adapter and redraws the list. Then it sends the handler a Message whose obj is the journal's
 * title and whose arg1 is its id.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.JournalListAdapter;
import com.quanetix.android.ubca.record.Journal;

/**Sends the clicked journal's title and id to a handler; on tablets also marks the item as selected.*/
final class JournalItemClickListener implements AdapterView.OnItemClickListener {

    private JournalListAdapter adapter;
    private UBActivity activity;
    private Handler messageHandler;

    JournalItemClickListener(@SuppressWarnings("unused") IndexNodeView container,
    UBActivity activity, JournalListAdapter adapter, Handler messageHandler) {
        this.activity = activity;
        this.adapter  = adapter;
        this.messageHandler = messageHandler;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (activity.isTabletFlag()) {
            adapter.setSelectedPosition(position);
            // Invalidating the data set makes the list rebuild its rows, so the newly selected
            // position is drawn.
            adapter.notifyDataSetInvalidated();
        }

        // The adapter's items are cast to Journal; position is the adapter index of the tapped
        // row.
        Journal journal = (Journal) adapter.getItem(position);
        // A new Message has what 0, so the receiver tells journals apart only by arg1 and obj.
        Message message = new Message();
        message.obj = journal.getTitle(activity);
        message.arg1 = journal.id;
        messageHandler.sendMessage(message);
    }
}
