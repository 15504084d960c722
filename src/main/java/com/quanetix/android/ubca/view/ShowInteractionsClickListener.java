package com.quanetix.android.ubca.view;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;

/**
* Performs swiping action when the user presses the View Interaction button.
*/

final class ShowInteractionsClickListener implements View.OnClickListener
{
    private DrugInteractionsView drugsView;
    private UBActivity activity;

    ShowInteractionsClickListener (DrugInteractionsView drugsView,
        UBActivity activity)
    {
        this.drugsView = drugsView;
        this.activity = activity;
    }

    @Override
    public final void onClick (View v)
    {
        // Swipe right to left for interaction list

        drugsView.applySlideAnimation (activity);
        drugsView.showNext ();

        // The flag is set after the animation is chosen, so that the leftward slide is used.
        drugsView.atRootLevel = false;
    }
}
