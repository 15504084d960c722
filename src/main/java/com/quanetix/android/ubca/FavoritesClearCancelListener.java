package com.quanetix.android.ubca;

import android.content.DialogInterface;

/**
 * An OnClickListener to close the clear-favorites dialog.
 */
 final class FavoritesClearCancelListener implements DialogInterface.OnClickListener {

    // constructor
    FavoritesClearCancelListener(FavoritesClearHandler rmh) {
        // a no-op constructor
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Close the clear-favorites dialog.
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
