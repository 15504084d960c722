package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handles 'view all' history for the view.
 */
final class HistoryMessageCallback implements Handler.Callback
{
    /**
     * The shared 'view all' handler; the view argument is not kept.
     */
    private Handler target;

    /**
     * Constructor.
     * 
     * @param viewAllHandler The handler that is activated when the user
     *                       selects 'view all'.
     */
    HistoryMessageCallback( FavoritesView favoritesView, Handler viewAllHandler )
    {
        target = viewAllHandler;
    }


    @Override
    public final boolean handleMessage( Message arg0 )
    {
        Message msg = new Message();
        msg.obj = PanelListType.history;
        target.sendMessage( msg );
        return false;
    }


}
