package com.quanetix.android.ubca;

import android.content.DialogInterface;

/**
 * An OnClickListener for dismissing dialogs.
 */
/* package */final class DismissClickListener2 implements DialogInterface.OnClickListener {

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Dismiss the dialog.
     * 
     * @param dialog the dialog to dismiss
     * @param which ignored
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored. Any button dismisses the dialog.
        dialog.dismiss();
    }
}
