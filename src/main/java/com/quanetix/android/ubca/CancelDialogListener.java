/*
 * Dialog button listener that cancels its dialog; the SubmitWebViewClient passed in is not kept.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    CancelDialogListener(SubmitWebViewClient submitWebViewClient) {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
