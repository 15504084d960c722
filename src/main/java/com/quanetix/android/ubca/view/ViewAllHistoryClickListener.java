package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

/**
 * Handles the action of viewing all the items in the history.
 */
final class ViewAllHistoryClickListener implements View.OnClickListener
{
    /**
     * Handler whose callback tags the message as history.
     */
    private Handler target;

    /**
     * Constructor.
     * @param viewAllHistoryClickHandler The handler that will get notified.
     */
    ViewAllHistoryClickListener( FavoritesView favoritesView,
                      Handler viewAllHistoryClickHandler )
    {
        target = viewAllHistoryClickHandler;
    }

    @Override
    public final void onClick( View v )
    {
        target.sendEmptyMessage( 0 );
    }

}
