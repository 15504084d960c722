/*
 * Ends the hosting activity when tapped. The drug interactions view uses it for the tablet back
 * icon on its drug list page.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;

final class FinishActivityClickListener implements View.OnClickListener
{
    private UBActivity activity;

    FinishActivityClickListener (DrugInteractionsView drugsView,
        UBActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick (View v)
    {
        // Finish the activity : return home
        //
        activity.finish();
    }
}
