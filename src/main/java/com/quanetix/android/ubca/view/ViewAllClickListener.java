package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

/**
 * Sends a message to trigger the 'view all' action.
 */
final class ViewAllClickListener implements View.OnClickListener
{
    /**
     * Handler whose callback adds the list type.
     */
    private Handler target;

    /**
     * Constructor.
     * @param viewAllClickHandler The handler that will get notified of the
     *                            event.
     */
    ViewAllClickListener( FavoritesView favoritesView, Handler viewAllClickHandler )
    {
        target = viewAllClickHandler;
    }

    @Override
    public final void onClick( View v )
    {
        target.sendEmptyMessage( 0 );
    }

}
