/*
 * Clears the history list's highlighted row: it sets the selected position to -1, which matches no
 * row index, invalidates the adapter so the list redraws, and returns false.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

/**
 * Reset selection.
 */
final class ResetSelectionCallback implements Handler.Callback
{
    private FavsHistoryPanel panel;

    /**
     * @param panel The favorites/history panel.
     */
    ResetSelectionCallback( FavsHistoryPanel panel )
    {
        this.panel = panel;
    }

    @Override
    public final boolean handleMessage( Message arg0 )
    {
        panel.historyAdapter.setSelectedPosition( -1 );
        panel.historyAdapter.notifyDataSetInvalidated();
        return false;
    }
}
