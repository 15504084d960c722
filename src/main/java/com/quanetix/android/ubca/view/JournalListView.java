package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.record.Journal;

/**
* Holds the list view that shows the entries of a journal.
*/

public final class JournalListView
{
    private ListView listView;

    /**
    * Create the list view.
    */

    public JournalListView (Activity parent)
    {
        LayoutInflater inflater = parent.getLayoutInflater ();

        listView = (ListView)inflater.inflate (R.layout.lv, null);
        listView.setFastScrollEnabled(true);
        // The list is filled later by bindJournal; until then it has no adapter.
        listView.setBackgroundColor (Color.rgb (237, 237, 237));
    }

    /**
    * Fill the list view with the journal's entries.
    */

    public final void bindJournal (LayoutInflater inflater,
        Handler jumpHandler, Journal journal)
    {
        // The journal builds the adapter and passes jumpHandler to it.
        listView.setAdapter (journal.createAdapter (inflater,
            jumpHandler));
    }

    public final ListView getListView ()
    {
        return (listView);
    }
}
