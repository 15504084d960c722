/*
 * Toggles the tapped drug in the interactions adapter, then refreshes the interaction button and
 * the drug rows and clears the jump-to field.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.adapter.IndexAdapter;
import com.quanetix.android.ubca.catalog.WordEntry;

final class DrugListItemClickListener implements AdapterView.OnItemClickListener
{
    private DrugInteractionsView drugsView;
    private IndexAdapter drugsAdapter;

    DrugListItemClickListener (DrugInteractionsView drugsView,
        IndexAdapter drugsAdapter)
    {
        this.drugsView = drugsView;
        this.drugsAdapter = drugsAdapter;
    }

    @Override
    public final void onItemClick (AdapterView parent, View v, int position,
        long id)
    {
        WordEntry we = (WordEntry)drugsAdapter.getItem (position);

        // The list position is kept as the rank so that removing the drug from the interactions
        // list can later uncheck this same row in the drug list.
        we.setRank (position);

        drugsView.interactionsAdapter.toggleDrug (we);

        drugsView.updateInteractionButton();

        /*
        Possibly the interactions count has changed,
        invalidate the ListView to visually reveal the interactions
        */

        drugsAdapter.notifyDataSetChanged ();

        /*
        Reset the jump edit text field
        */

        if (drugsView.jumpToEditText != null)
            drugsView.jumpToEditText.setText ("");
    }
}
