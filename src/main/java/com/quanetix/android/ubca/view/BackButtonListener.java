package com.quanetix.android.ubca.view;

import android.view.View;

import com.quanetix.android.ubca.category.ContentCategory;

/**
* Handles the back button: returns to the category list, or goes back
* one level when there is no category.
*/

final class BackButtonListener implements View.OnClickListener
{
    private IndexView parentView;
    private ContentCategory category;

    BackButtonListener (IndexView parentView, ContentCategory category)
    {
        this.parentView = parentView;
        this.category = category;
    }

    @Override
    public final void onClick (View v)
    {
        /*
        Clicking the button in category view simply displays the
        top level list view.
        */

        if (category != null)
        {
            // With a category, back always returns to the top level list; without one it climbs
            // the directory hierarchy a single level.
            parentView.goBackToRoot();
        }
        else
        {
            // go back the directory hierarchy
            parentView.goBack();
        }
    }
}
