package com.quanetix.android.ubca;

import android.content.DialogInterface;

import com.quanetix.android.ubca.record.FavoriteRecords;

/**
 * An OnClickListener to clear the favorites list.
 */
 final class FavoritesClearConfirmListener implements DialogInterface.OnClickListener {

    private FavoritesClearHandler parent;

    // constructor
    FavoritesClearConfirmListener(FavoritesClearHandler rmh) {
        parent = rmh;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Clear the favorites list.
     * 
     * @param dialog the dialog clicked
     * @param which unused
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // clear the favorites and refresh the view
        FavoriteRecords favorites = new FavoriteRecords(parent.activity);
        // Everything is removed without a per-item check, then the view is refreshed.
        favorites.removeAll();
        parent.refresher.showContent(parent.activity, null, true);

        // if there's a handler, notify it
        if (parent.handler != null) {
            // The handler is optional. When present it gets message 0 after the clear and refresh.
            parent.handler.sendEmptyMessage(0);
        }
    }
}
