/*
 * Handles a tap on a history row, but only while panel.swiping is set. PanelTouchListener sets
 * that flag on every touch, and PanelSwipeListener clears it when a fling flips the page, so a
 * touch that ended in a page swipe is not taken as a selection. A valid tap posts the Record to
 * the record handler. In an IndexAndRecActivity it also marks the row as selected and asks for the
 * favorites list to be redrawn.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.IndexAndRecActivity;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.PersistentRecordListModel;
import com.quanetix.android.ubca.record.Record;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
    private FavsHistoryPanel panel;
    private PersistentRecordListModel adapter;
    private Handler recHandler;
    private UBActivity activity;
    private Handler refreshHandler;

    /**
     * Constructor.
     * @param panel The favorites/history panel.
     * @param adapter The history adapter.
     * @param recHandler Notified when a record is clicked.
     * @param activity The UB activity.
     * @param refreshHandler Notified to refresh the favorites list.
     */
    HistoryItemClickListener( FavsHistoryPanel panel, 
                              PersistentRecordListModel adapter,
                              Handler recHandler,
                              UBActivity activity, 
                              Handler refreshHandler)
    {
        this.panel = panel;
        this.adapter = adapter;
        this.recHandler = recHandler;
        this.activity = activity;
        this.refreshHandler = refreshHandler;
    }

    @Override
    public final void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
    {
        if ( panel.swiping )
        {
            // The flag is cleared so that a further click needs a new touch first.
            panel.swiping = false;

            PersistentRecordListModel historyAdapter2 = 
                this.adapter;
            Message m = new Message();
            // The cast assumes the history adapter returns Record items at each position.
            m.obj = (Record)historyAdapter2.getItem( arg2 );
            recHandler.sendMessage( m );
            if( activity instanceof IndexAndRecActivity )
            {
                historyAdapter2.setSelectedPosition( arg2 );
                historyAdapter2.notifyDataSetInvalidated();
                // In the panel's wiring this handler runs RefreshFavoritesCallback, which
                // invalidates the favorites adapter.
                refreshHandler.sendEmptyMessage( 0 );
            }
        }
    }
}
