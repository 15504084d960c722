/*
 * Forwards a tap on the category icon to the given handler as an empty message with what set to 0,
 * and does nothing when no handler was given.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

final class CategoryIconClickListener implements View.OnClickListener
{
    private Handler handler;

    CategoryIconClickListener (DrugInteractionsView drugsView,
        Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onClick (View v)
    {
        if (handler != null)
            handler.sendEmptyMessage (0);
    }
}
