package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    private UBActivity activity;

    CancelListener(MainActivity owner, UBActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog closes the whole activity.
        this.activity.finish();
    }
}
