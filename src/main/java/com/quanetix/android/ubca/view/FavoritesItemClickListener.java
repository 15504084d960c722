/*
 * Routes a tap on a favorites row to one of two handlers. The tapped RecordEntry is read from the
 * adapter, and its record is posted to the record handler, or, when it has no record, its savable
 * item is posted to the medline handler.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.record.RecordEntry;
import com.quanetix.android.ubca.record.RecordListAdapter;

/**
 * Handles favorites item click.
 */
final class FavoritesItemClickListener implements AdapterView.OnItemClickListener
{
    private RecordListAdapter adapter;
    private Handler recHandler;
    private Handler medlineHandler;

    /**
     * Constructor.
     * @param adapter The favorites adapter.
     * @param recHandler Notified when a record is clicked.
     * @param medlineHandler Notified when a saved medline item is clicked.
     */
    FavoritesItemClickListener( FavsHistoryPanel panel, RecordListAdapter adapter, Handler recHandler, Handler medlineHandler )
    {
        this.adapter = adapter;
        this.recHandler = recHandler;
        this.medlineHandler = medlineHandler;
    }

    @Override
    public final void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
    {
        RecordListAdapter recordListAdapter2 = this.adapter;
        // arg2 is the tapped row's position, and the cast assumes the adapter holds RecordEntry
        // items.
        RecordEntry item = (RecordEntry)recordListAdapter2.getItem( arg2 );

        // A record wins, so an entry holding both goes only to recHandler, and an entry holding
        // neither sends nothing.
        if( item.getRecord() != null )
        {
            Message m = new Message();
            m.obj = item.getRecord();
            recHandler.sendMessage( m );
        }				
        else if( item.getSavable() != null )
        {
            Message m = new Message();
            m.obj = item.getSavable();
            medlineHandler.sendMessage( m );
        }
    }

}
