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
    private ContentFlipper parentView;
    private ContentCategory category;

    SearchResultClickListener (ContentFlipper parentView,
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

        if (parentView.swiping == false)
            return;
        else
            parentView.swiping = false;

        WordEntry we =
            (WordEntry)(parentView.indexAdapter.getItem (position));

        if (parentView.activity.isTabletFlag ())
        {
            /*
            Update list display
            */

            parentView.indexAdapter.setSelected (position);
            // Invalidating rather than just notifying forces the rows to rebuild, so the selection
            // highlight is redrawn.
            parentView.indexAdapter.notifyDataSetInvalidated ();
        }

        /*
        Reset the jump edit text field.
        */

        if (parentView.jumpToEditText != null)
            parentView.jumpToEditText.setText ("");

        /*
        If item has an article, show it. Otherwise send a message to
        handler to show the results in the html viewer.
        */

        if (we.isLongForm ())
        {
            // Long form entries open as a nested category page; all other entries send their URL
            // straight to the result handler.
            parentView.indexAdapter.openEntry (we);

            ContentFlipper.openCategory (parentView,
                we.getName (),
                parentView.activity.isTabletFlag () ? null : category);

            parentView.showNext ();

            parentView.resultHandler.sendMessage (new Message());
        }
        else
        {
            /*
            Send the URL not the name.
            */

            String url = we.getUrl ();

            Message m = new Message ();

            m.obj = url;
            parentView.resultHandler.sendMessage (m);
        }
    }
}
