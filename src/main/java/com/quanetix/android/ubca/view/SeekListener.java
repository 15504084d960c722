/*
 * Turns a drag on a media seek bar into a seek of the active player. The progress value is passed
 * straight through as a position in milliseconds, which matches the max that MediaProgressCallback
 * sets from the duration.
 */
package com.quanetix.android.ubca.view;

import android.widget.SeekBar;

import com.quanetix.android.ubca.R;

/**Seeks the video or audio when the user moves the seek bar.*/
final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    private MediaSetupCallback parent;

    SeekListener(MediaSetupCallback owner) {
        this.parent = owner;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser) {
        // Changes made in code, such as MediaProgressCallback's polling updates, arrive with
        // fromUser false, so they never cause a seek.
        if (fromUser) {

            final SeekBar mine;
            if (parent.owner.isVideo) {
                mine = (SeekBar) parent.owner.layout.findViewById(R.id.media_video_player_sk);
                parent.owner.videoView.seekTo(progress);
            } else {
                mine = (SeekBar) parent.owner.layout.findViewById(R.id.media_audio_player_sk);
                parent.owner.audioPlayer.seekTo(progress);
            }
            mine.setProgress(progress);
        }
    }

    public final void onStartTrackingTouch(@SuppressWarnings("unused")
    SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(@SuppressWarnings("unused")
    SeekBar seekBar) {
    }
}
