package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

/**
 * Invalidates the favorites list so it is redrawn.
 */
final class RefreshFavoritesCallback implements Handler.Callback
{
    private FavsHistoryPanel panel;

    /**
     * @param panel The favorites/history panel.
     */
    RefreshFavoritesCallback( FavsHistoryPanel panel )
    {
        this.panel = panel;
    }

    @Override
    public final boolean handleMessage( Message arg0 )
    {
        // Only redraws; the favorites data itself is not reloaded.
        panel.favoritesAdapter.notifyDataSetInvalidated();
        return false;
    }

}
