/*
 * Toggles playback of the player that MediaSetupCallback prepared. If it is playing, it pauses and
 * shows the play icon; otherwise it starts and shows the pause icon, so the button offers the
 * opposite action.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.widget.ImageButton;

import com.quanetix.android.ubca.R;

/**Toggles video or audio play/pause.*/
final class PlayPauseListener implements View.OnClickListener {

    private MediaSetupCallback parent;

    PlayPauseListener(MediaSetupCallback owner) {
        this.parent = owner;
    }

    public final void onClick(View view) {

        final ImageButton playPause;

        // isVideo is set while the file is prepared, so it chooses both the player and the
        // matching button id.
        if (parent.owner.isVideo) {

            playPause = (ImageButton) parent.owner.layout.findViewById(R.id.media_video_play_pause_ib);
            if (parent.owner.videoView.isPlaying()) {
                parent.owner.videoView.pause();
                playPause
                    .setImageResource(android.R.drawable.ic_media_play);
            } else {
                parent.owner.videoView.start();
                playPause
                    .setImageResource(android.R.drawable.ic_media_pause);
            }

        } else {

            playPause = (ImageButton) parent.owner.layout.findViewById(R.id.media_audio_play_pause_ib);
            if (parent.owner.audioPlayer.isPlaying()) {
                parent.owner.audioPlayer.pause();
                playPause
                    .setImageResource(android.R.drawable.ic_media_play);
            } else {
                // start after pause resumes from the paused position. MediaProgressCallback also
                // sets this icon from isPlaying on every poll.
                parent.owner.audioPlayer.start();
                playPause
                    .setImageResource(android.R.drawable.ic_media_pause);
            }
        }
    }
}
