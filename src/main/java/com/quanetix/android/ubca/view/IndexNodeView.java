/*
 * Builds the screen for a journal category: a list of journal entries under one of two top bars.
 * Tablets get a split bar with sync, back and add/remove buttons, whose visibility depends on sync
 * permission and on an optional external access link from the resource database. Phones get a bar
 * with the category icon, title, search, up and add/remove buttons. The static finishWithSyncStart
 * ends the activity with a sync request as its result. updateHeaderVisibility toggles the header
 * icon and title by device and orientation, and it also runs at the end of construction.
 */
package com.quanetix.android.ubca.view;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.JournalListAdapter;
import com.quanetix.android.ubca.category.JournalCategory;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.utility.AppSettings;

/**
* The index view of a journal category.
*/

public final class IndexNodeView extends FrameLayout
{
    public IndexNodeView (final UBActivity activity, JournalCategory cat,
        Handler resultHandler,
        OnClickListener searchClickHandler, Handler categoryHandler)
    {
        super (activity);

        /*
        Build top level views
        */

        LinearLayout topLL = (LinearLayout)activity.getLayoutInflater().
            inflate (R.layout.index_node_layout, null);

        /*
        Create ListView with index items
        */

        ListView lv = (ListView)topLL.findViewById (R.id.index_node_lv);

        // The same adapter goes to the item click listener, so taps resolve rows through the data
        // the list shows.
        final JournalListAdapter jla = new JournalListAdapter (activity, cat);

        lv.setAdapter (jla);
        lv.setOnItemClickListener (new JournalItemClickListener (this,
            activity, jla, resultHandler));


        /*
        Setup the top bar with the journal title and buttons.
        */

        RelativeLayout rlTopSingle = (RelativeLayout)topLL.findViewById
            (R.id.top_rl);

        /*
        Top bar used on tablets
        */

        RelativeLayout rlTopSplit = (RelativeLayout)topLL.findViewById
            (R.id.top_for_tab_rl);

        /*
        Hide one layout
        */

        RelativeLayout rlTopForChannel = (RelativeLayout)
            topLL.findViewById (R.id.top_for_single_channel_rl);

        // The single-channel bar is never used here, so it is hidden in both layouts.
        rlTopForChannel.setVisibility (View.GONE);

        // An entry tagged UAL for this category name is the optional external access link. Null
        // means there is no link, and therefore no add/remove button and no link listener.
        ResourceEntry re = ResourceDB.getInstance (activity).
            findByExtra (activity, cat.getName(), "UAL");

        /*
        External access link (UAL) (optional)
        */

        CategoryClickListener categoryButtonTapHandler = null;

        if (re != null)
        {
            /*
            The resource text is the URL
            */

            String url = re.getText ();

            /*
            Fill in id value (customer key)
            */

            String key = AppSettings.getInstance (activity).getActivationKey ();

            // String.replace substitutes every %id% occurrence, so a URL holding the placeholder
            // twice gets the activation key in both places.
            url = url.replace ("%id%", key);
            // The listener exists only when the link does, and its presence later decides whether
            // the add/remove and back buttons appear.
            categoryButtonTapHandler = new CategoryClickListener (this,
                activity, url, cat);
        }

        // Tablets and phones each show exactly one of the two top bars.
        if (activity.isTabletFlag ())
        {
            /////////////////////////////////////////////////////////////////
            //
            //  Activate alternative tablet layout
            //

            boolean syncAllowed = UBActivity.isCategoryAllowedCtx (activity);

            rlTopSingle.setVisibility (View.GONE);
            rlTopSplit.setVisibility (View.VISIBLE);

            Button b = (Button)rlTopSplit.findViewById (R.id.sync_tab_b);

            b.setVisibility (syncAllowed ? View.VISIBLE : View.GONE);

            // Testing the visibility gives the same answer as syncAllowed, so the sync listener is
            // attached only when the button is shown.
            if (b.getVisibility () == View.VISIBLE)
            {
                b.setOnClickListener (new SyncStartClickListener (this,
                    activity));
            }

            // Back appears only when neither sync nor a link is available. For example, sync
            // allowed with no link hides it, and a link with no sync also hides it.
            boolean showBack = (syncAllowed == false) &&
                (categoryButtonTapHandler == null);

            b = (Button)rlTopSplit.findViewById (R.id.back_tab_b);

            b.setVisibility (showBack ? View.VISIBLE : View.GONE);

            if (b.getVisibility () == View.VISIBLE)
            {
                b.setOnClickListener (new FinishClickListener (this,
                    activity));
            }

            b = (Button)rlTopSplit.findViewById
                (R.id.add_remove_journal_tab_b);

            // One link listener serves both the tablet and the phone add/remove buttons. Without a
            // link, GONE also removes the button from the layout.
            if (categoryButtonTapHandler != null)
            {
                b.setVisibility (View.VISIBLE);
                b.setOnClickListener (categoryButtonTapHandler);
            }
            else
            {
                b.setVisibility (View.GONE);
            }
        }
        else
        {
            rlTopSingle.setVisibility (View.VISIBLE);
            rlTopSplit.setVisibility (View.GONE);

            ImageView iv = (ImageView)rlTopSingle.findViewById
                (R.id.category_iv);

            IconCache ic = IconCache.getInstance();

            ic.showCategoryIcon (activity, cat, iv,
                false);

            /*
            Show search button
            */

            Button searchButton = (Button)rlTopSingle.findViewById
                (R.id.search_b);

            TextView tvTitle = (TextView)rlTopSingle.findViewById
                (R.id.category_tv);

            searchButton.setVisibility (View.VISIBLE);
            // Search taps go straight to the listener supplied by the caller.
            searchButton.setOnClickListener (searchClickHandler);

            tvTitle.setText (cat.getName());

            /*
            The up button in the top bar notifies the category handler
            */

            final Button up = (Button)topLL.findViewById (R.id.home_button);

            // The up button is looked up in the whole layout rather than the phone bar, and its
            // taps reach the category handler through MessageClickListener.
            up.setOnClickListener (new MessageClickListener (this,
                categoryHandler));

            /*
            Optional add and remove button
            */

            Button b = (Button)rlTopSingle.findViewById
                (R.id.add_remove_journal_b);

            if (categoryButtonTapHandler != null)
            {
                b.setVisibility (View.VISIBLE);
                b.setOnClickListener (categoryButtonTapHandler);
            }
            else
            {
                b.setVisibility (View.GONE);
            }
        }

        // The layout must be added before updateHeaderVisibility, which finds the icon and title
        // through this frame's own findViewById.
        addView (topLL, new ViewGroup.LayoutParams (
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        updateHeaderVisibility (activity);
    }

    /**
    * Activate sync, global function to avoid repeating this.
    */

    public static void finishWithSyncStart (UBActivity activity)
    {
        /*
        Start sync only if a network is available
        */

        if (UBActivity.getNetworkType (activity) != -1)
        {
            // When the network type is -1, the method returns without finishing, and the activity
            // stays open.
            Intent intent = new Intent ();

            /*
            Pass sync to main activity
            */

            intent.putExtra (ExtraKey.sync_start.name(),
                ExtraKey.sync_start.name());

            // Result code 1 matches the purchase path in CategoryItemClickListener. The sync_start
            // extra, whose value is its own key name, tells the two results apart.
            activity.setResult (1, intent);

            activity.finish ();
        }
    }

    /**
    * Handle layout update to change header visibility based on
    * orientation.
    */

    public final void updateHeaderVisibility (UBActivity activity)
    {
        // Both lookups search the layout added in the constructor, so this method works only after
        // that addView.
        ImageView iconLeft = (ImageView)findViewById (R.id.category_iv);
        TextView textLeft = (TextView)findViewById (R.id.category_tv);

        // on tablets or in landscape, show the header icon and title
        if (activity.isTabletFlag() || UBActivity.isLandscape(activity))
        {
            iconLeft.setVisibility(View.VISIBLE);
            textLeft.setVisibility(View.VISIBLE);
        } else {
            // Phones in portrait hide both views, leaving the bar to its buttons.
            iconLeft.setVisibility(View.GONE);
            textLeft.setVisibility(View.GONE);
        }
    }
}
