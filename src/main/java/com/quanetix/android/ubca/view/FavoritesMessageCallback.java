package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handles user click of 'view all' of the favorites.
 */
final class FavoritesMessageCallback implements Handler.Callback
{
    /**
     * The shared 'view all' handler; the favoritesView argument is not kept.
     */
    private Handler target;

    /**
     * Constructor.
     * 
     * @param viewAllFavoritesHandler The handler that is activated by 
     *                                the user's action.
     */
    FavoritesMessageCallback( FavoritesView favoritesView,
                              Handler viewAllFavoritesHandler )
    {
        target = viewAllFavoritesHandler;
    }


    @Override
    public final boolean handleMessage( Message arg0 )
    {
        Message msg = new Message();
        msg.obj = PanelListType.favorites;
        target.sendMessage( msg );
        return false;
    }


}
