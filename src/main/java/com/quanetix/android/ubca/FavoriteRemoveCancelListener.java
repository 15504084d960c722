package com.quanetix.android.ubca;

import android.content.DialogInterface;

/**
 * An OnClickListener to close the remove-favorite dialog.
 */
 final class FavoriteRemoveCancelListener implements DialogInterface.OnClickListener {

    // constructor
    FavoriteRemoveCancelListener(FavoriteRemoveHandler rmh) {
        // a no-op constructor
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Close the remove-favorite dialog.
     * 
     * @param dialog the dialog used
     * @param which unused
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The handler passed to the constructor is not kept.
        dialog.dismiss();
    }
}
