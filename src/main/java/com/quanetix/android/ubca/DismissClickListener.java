/*
 * Dialog button listener that only dismisses its dialog. It ignores the MedlineWelcomeCallback it
 * is given.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(MedlineWelcomeCallback medlineWelcomeCallback) {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
