package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.catalog.WordEntry;

/**
* Tells the nested browser to load the interactions as an html article.
*/

final class InteractionItemClickListener implements AdapterView.OnItemClickListener
{
    private DrugInteractionsView drugsView;
    private Handler resultHandler;

    InteractionItemClickListener (DrugInteractionsView drugsView,
        Handler resultHandler)
    {
        this.drugsView = drugsView;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void onItemClick (AdapterView parent, View v,
        int position, long id)
    {
        // Handle click on interaction item
        //
        if (((WordEntry)drugsView.interactionsAdapter.getItem
                (position)).hasAudio ())
        {
            WordEntry we = (WordEntry)(drugsView.interactionsAdapter
                .getItem (position));

            /*
            Clicking an interaction loads
            The interaction article
            */

            Message m = new Message ();

            m.obj = we.getUrl();

            resultHandler.sendMessage (m);
        }
        else
        {
            /*
            Handle multi-checkbox
            */

            WordEntry we = (WordEntry)drugsView.interactionsAdapter
                .getItem (position);

            /*
            Uncheck the item in the drugs list
            */

            drugsView.drugsListView.setItemChecked (we.getRank(),
                false);

            drugsView.interactionsAdapter.removeAt (position);
            drugsView.interactionsAdapter.notifyDataSetInvalidated ();

            /*
            Recalculate selected elements to double check state
            */

            int num = drugsView.interactionsAdapter.getSelectedCount();

            // This array of checked ranks is filled in but not read afterwards.
            int[] nums = new int[num];

            /*
            Create the array of checked item indexes
            */

            for (int i = 0; i < num; ++i)
            {
                we = drugsView.interactionsAdapter.getSelectedDrug (i);
                nums[i] = we.getRank();
            }

            // Update the interactions button
            //
            drugsView.updateInteractionButton();
        }
    }
}
