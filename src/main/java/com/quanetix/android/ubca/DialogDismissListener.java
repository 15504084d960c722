/*
 * Stops the given MediaPlayerHelper whenever the dialog it is attached to is dismissed, so
 * playback ends with the dialog.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

import com.quanetix.android.ubca.view.MediaPlayerHelper;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    private MediaPlayerHelper mediaPlayer;
    DialogDismissListener(IndexAndRecActivity activity, MediaPlayerHelper mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mediaPlayer.stop();
    }
}
