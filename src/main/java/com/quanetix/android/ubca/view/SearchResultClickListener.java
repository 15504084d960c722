package com.quanetix.android.ubca.view;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.ContentCategory;

/**
* On item click pair.
* <br><br>
* This handles a press of an entry in the search result list.
*/

final class SearchResultClickListener implements AdapterView.OnItemClickListener
{
    private IndexView parentView;
    private ContentCategory category;

    SearchResultClickListener (IndexView parentView,
        ContentCategory category)
    {
        this.parentView = parentView;
        this.category = category;
    }

    @Override
    public final void onItemClick (AdapterView parent, View v, int position,
        long id)
    {
        /*
        Only handle the click once per touch; the flag is set by the
        touch listener and consumed here.
        */

        if (parentView.pendingBack == false)
            return;
        else
            parentView.pendingBack = false;

        WordEntry we =
            (WordEntry)(parentView.listAdapter.getItem (position));

        if (parentView.activity.isTabletFlag ())
        {
            /*
            Update list display
            */

            parentView.listAdapter.setSelected (position);
            // Invalidating rather than just notifying forces the rows to rebuild, so the selection
            // highlight is redrawn.
            parentView.listAdapter.notifyDataSetInvalidated ();
        }

        /*
        Reset the jump edit text field.
        */

        if (parentView.jumpToEdit != null)
            parentView.jumpToEdit.setText ("");

        /*
        If item has an article, show it. Otherwise send a message to
        handler to show the results in the html viewer.
        */

        if (we.isLongForm ())
        {
            // Long form entries open as a nested category page; all other entries send their URL
            // straight to the result handler.
            parentView.listAdapter.openEntry (we);

            IndexView.showIndexList (parentView,
                we.getName (),
                parentView.activity.isTabletFlag () ? null : category);

            parentView.showNext ();

            parentView.handler.sendMessage (new Message());
        }
        else
        {
            /*
            Send the URL not the name.
            */

            String url = we.getUrl ();

            Message m = new Message ();

            m.obj = url;
            parentView.handler.sendMessage (m);
        }
    }
}
