/*
 * Sends the category list back to its root when the panel's exit message arrives. Returning false
 * lets the Handler's own handleMessage run as well.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

final class PopupDismissCallback implements Handler.Callback
{
    private CategoryItemClickListener outer;

    PopupDismissCallback (CategoryItemClickListener outer)
    {
        this.outer = outer;
    }

    @Override
    public final boolean handleMessage (Message msg)
    {
        outer.parentView.goBackToRoot ();

        return (false);
    }
}
