/*
 * Refreshes the media controls each time ProgressPoller messages the handler. It finds the seek
 * bar and play/pause button for the player that MediaSetupCallback set up. It sets the bar's max
 * to the duration and its progress to the current position, both in milliseconds. The button shows
 * the pause icon while playing and the play icon otherwise.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.quanetix.android.ubca.R;

/**Responds to {@link ProgressPoller} messages, updating seek bar during playback.*/
final class MediaProgressCallback implements Handler.Callback {

    private MediaSetupCallback parent;

    MediaProgressCallback(MediaSetupCallback parent) {
        this.parent = parent;
    }
    public final boolean handleMessage(Message msg) {
        final SeekBar seekBar;
        final ImageButton playPause;
        final int playIcon  = android.R.drawable.ic_media_play;
        final int pauseIcon = android.R.drawable.ic_media_pause;

        // isVideo picks both the view ids and the player; MediaSetupCallback assigns videoView or
        // audioPlayer before it starts the poller.
        if (parent.owner.isVideo) {
            seekBar       = (SeekBar) parent.owner.layout.findViewById(R.id.media_video_player_sk);
            playPause = (ImageButton) parent.owner.layout.findViewById(R.id.media_video_play_pause_ib);
            seekBar.setMax(parent.owner.videoView.getDuration());
            seekBar.setProgress(parent.owner.videoView.getCurrentPosition());
            playPause.setImageResource(parent.owner.videoView.isPlaying() ? pauseIcon : playIcon);
        } else {
            seekBar       = (SeekBar) parent.owner.layout.findViewById(R.id.media_audio_player_sk);
            playPause = (ImageButton) parent.owner.layout.findViewById(R.id.media_audio_play_pause_ib);
            seekBar.setMax(parent.owner.audioPlayer.getDuration());
            seekBar.setProgress(parent.owner.audioPlayer.getCurrentPosition());
            playPause.setImageResource(parent.owner.audioPlayer.isPlaying() ? pauseIcon : playIcon);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
