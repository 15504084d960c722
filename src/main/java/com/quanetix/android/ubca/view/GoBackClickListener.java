/*
 * Passes a tap to the drug view's goBack, which flips only when the interactions page is showing.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class GoBackClickListener implements View.OnClickListener
{
    private DrugInteractionsView drugsView;

    GoBackClickListener (DrugInteractionsView drugsView)
    {
        this.drugsView = drugsView;
    }

    @Override
    public final void onClick (View v)
    {
        drugsView.goBack();
    }
}
