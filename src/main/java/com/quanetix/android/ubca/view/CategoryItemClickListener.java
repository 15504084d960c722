/*
 * Routes a tap on an index row down one of three paths. An in-app purchase item ends the activity
 * with the purchase as its result. The favorites or history row builds a panel and flips the
 * parent view to it. Any other headword either sends a record URL to the result handler or opens
 * that category inside the parent view. The listener reads the parent's index adapter, list
 * adapter and callback fields directly, and the panel handlers it builds all share that one
 * callback object.
 */
package com.quanetix.android.ubca.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.FavoritesActivity;
import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.catalog.HeadWord;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.record.IndexRecord;

import java.util.HashMap;

/**
* On item click pair.
* <br><br>
* The click listener for the index.
*/

final class CategoryItemClickListener implements AdapterView.OnItemClickListener
{
    final IndexView parentView;
    private UBActivity activity;
    private Handler recClickHandler;
    private Handler medlineClickHandler;
    private Handler clearFavsHandler;
    private Handler resultHandler;
    private ContentCategory category;

    CategoryItemClickListener (IndexView parentView, UBActivity activity,
        Handler recClickHandler,
        Handler medlineClickHandler, Handler clearFavsHandler,
        Handler resultHandler, ContentCategory category)
    {
        this.parentView = parentView;
        this.activity = activity;
        this.recClickHandler = recClickHandler;
        this.medlineClickHandler = medlineClickHandler;
        this.clearFavsHandler = clearFavsHandler;
        this.resultHandler = resultHandler;
        this.category = category;
    }

    @Override
    public final void onItemClick (AdapterView parent, View v, int position,
        long id)
    {
        /*
        Handle IAP clicks
        */

        Object obj = parentView.indexAdapter.getItem (position);

        // Rows of the index adapter are either purchase actions or headwords, since anything that
        // is not an InAppAction is cast to HeadWord below.
        if (obj instanceof InAppAction)
        {
            Intent intent = new Intent ();

            intent.putExtra (ExtraKey.iap_buy.name (), (InAppAction)obj);

            // Result code 1 hands the purchase, stored under the iap_buy key, to the activity that
            // started this one. The sync path in IndexNodeView uses the same code with a different
            // extra.
            activity.setResult (1, intent);

            activity.finish ();
        }
        else
        {
            /*
            Handle non-IAPS
            */

            HeadWord word = (HeadWord)obj;

            // The special rows are recognised only by display name, so any headword whose name
            // equals the localized favorites or history label takes this path.
            boolean favorites = word.getName ().equals
                (UBActivity.getFavoritesLabel ((Context)activity));

            /* history is only in the top level, and only in single user mode */

            boolean history = word.getName ().equals
                (activity.getString (R.string.history));

            if (favorites || history)
            {
                Log.i ("ub", "favorites and history clicked in single " +
                    "user mode");

                /*
                Create top item buttons
                */

                RelativeLayout rl = new RelativeLayout (activity);

                rl.setBackgroundColor (Color.WHITE);

                HashMap<PanelAction, Handler> actionMap = new
                    HashMap<PanelAction,Handler>();

                actionMap.put (PanelAction.rec_click, recClickHandler);

                actionMap.put (PanelAction.medline_click, medlineClickHandler);

                // Exiting the panel posts to a handler whose callback sends the parent view back
                // to its root list.
                actionMap.put (PanelAction.exit,
                    new Handler (new PopupDismissCallback (this)));

                // The panel is stored on the parent view before the three favorites handlers below
                // are created, because each of them is built around that same callback object.
                parentView.callback = new ClearHistoryLayout (
                    activity, rl, actionMap);

                actionMap.put (PanelAction.fav_popup_dialog,
                    FavoritesActivity.createHandler (activity,
                    parentView.callback));

                actionMap.put (PanelAction.clear_favs,
                    FavoritesActivity.createHandlerWithTarget (activity,
                    parentView.callback,
                    clearFavsHandler));

                actionMap.put (PanelAction.clear_history,
                    FavoritesActivity.createClearHandler (activity,
                    parentView.callback, null));

                // Only the list type matching the tapped row is loaded. When both labels match,
                // favorites wins.
                if (favorites)
                    parentView.callback.refresh (activity,
                        PanelListType.favorites);
                else
                    parentView.callback.refresh (activity,
                        PanelListType.history);

                /*
                Remove any previously added favorites or history
                */

                if (parentView.getChildCount () > 1)
                    parentView.removeViewsInLayout (1,
                        parentView.getChildCount () - 1);

                // The flipper keeps the index list as child 0, and the block above trims every
                // older panel. The new panel therefore becomes child 1, which showNext brings into
                // view.
                parentView.addView (rl);
                parentView.showNext ();
            }
            else
            {
                /*
                Normal category item
                */

                int recId = word.getPosition ();

                // A positive value is a record id to open directly. Zero or less marks a category
                // that holds further entries.
                if (recId > 0)
                {
                    Message m = new Message ();

                    // The result handler receives the record URL as the message object. It is
                    // built from the id and the fixed second argument "0".
                    m.obj = IndexRecord.makeUrl (recId, "0");
                    resultHandler.sendMessage (m);
                }
                else
                {
                    /*
                    Opening a category. Prepare by storing title and
                    calculating section for scroll wheel.
                    */

                    String currentTitle = word.getName ();

                    // The scroll-wheel section is set from the index adapter's data index of the
                    // tapped row, before the category list is built.
                    parentView.listAdapter.setSection
                        (parentView.indexAdapter.dataIndex (position));

                    /*
                    Open the category
                    */

                    IndexView.showIndexList (parentView,
                        currentTitle,
                        activity.isTabletFlag () ? null : this.category);

                    // On tablets showIndexList is given null instead of the category. Either way,
                    // showNext then flips to the list just filled.
                    parentView.showNext ();

                    // This message carries no URL object, which sets it apart from the record case
                    // above, where obj holds the URL.
                    resultHandler.sendMessage (new Message());
                }
            }
        }
    }
}
