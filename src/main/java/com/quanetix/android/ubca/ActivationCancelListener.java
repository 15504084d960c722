/*
 * Cancel listener that ends the given UBActivity when its dialog is cancelled; the MainActivity
 * argument is accepted but never stored.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class ActivationCancelListener implements DialogInterface.OnCancelListener {

    private UBActivity activity;

    ActivationCancelListener(MainActivity owner, UBActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog closes the whole activity.
        this.activity.finish();
    }
}
