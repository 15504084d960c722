/*
 * Stops the MediaPlayerHelper when its dialog is dismissed, so playback ends with the dialog. The
 * RecordActivity argument is not stored.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

import com.quanetix.android.ubca.view.MediaPlayerHelper;

final class DialogDismissListener2 implements DialogInterface.OnDismissListener {

    private MediaPlayerHelper loader;

    DialogDismissListener2(RecordActivity activity, MediaPlayerHelper loader) {
        super();
        this.loader = loader;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.loader.stop();
    }
}
