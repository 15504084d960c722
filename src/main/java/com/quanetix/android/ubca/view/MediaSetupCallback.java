package com.quanetix.android.ubca.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.quanetix.android.ubca.R;

import java.io.IOException;

/**Hides the "loading" screen and sets up UI.*/
final class MediaSetupCallback implements Handler.Callback {
    
    final MediaPlayerHelper owner;
    private RelativeLayout loadingLayout;

    MediaSetupCallback(MediaPlayerHelper owner, RelativeLayout loadingLayout) {
        this.owner = owner;
        this.loadingLayout = loadingLayout;
    }
    
    /**
     * Runs once, after the download thread's single message; the message content is ignored.
     */
    public final boolean handleMessage(@SuppressWarnings("unused")
        Message msg) {
        
        //hide the loading screen
        loadingLayout.setVisibility(View.GONE);
        
        //if preparing the file failed, show the error view
        if (owner.error != null) {
            final TextView errorMessageTextView = (TextView) owner.layout.findViewById(R.id.media_player_error_tv);
            errorMessageTextView.setVisibility(View.VISIBLE);
        }

        else {

            final RelativeLayout audioRl = (RelativeLayout) owner.layout.findViewById(R.id.media_player_audio_rl);
            final RelativeLayout videoRl = (RelativeLayout) owner.layout.findViewById(R.id.media_player_video_rl);
            
            final SeekBar seekBar;
            final ImageButton playPause;
            
            //if this is a video, set up the video player's seek and play/pause controls
            if (owner.isVideo) {
                // The video view is looked up only here, so videoView stays null until setup
                // succeeds.
                owner.videoView   = (VideoView) owner.layout.findViewById(R.id.media_player_vv);
                videoRl.setVisibility(View.VISIBLE);
                audioRl.setVisibility(View.GONE);
                seekBar   = (SeekBar) owner.layout.findViewById(R.id.media_video_player_sk);
                seekBar.setProgress(0);
                playPause = (ImageButton) owner.layout.findViewById(R.id.media_video_play_pause_ib);
                // Playback starts at once from the local absolute path, unless stop() ran
                // during the download.
                owner.videoView.setVideoPath(owner.mediaPath);
                if (owner.playing) owner.videoView.start();
                
            } else { //set up the audio player's seek and play/pause controls

                // prepare() runs synchronously on this thread and can block the UI for a large
                // file.
                owner.audioPlayer = new MediaPlayer();
                videoRl.setVisibility(View.GONE);
                audioRl.setVisibility(View.VISIBLE);
                seekBar   = (SeekBar) owner.layout.findViewById(R.id.media_audio_player_sk);
                seekBar.setProgress(0);
                playPause = (ImageButton) owner.layout.findViewById(R.id.media_audio_play_pause_ib);

                try {
                    owner.audioPlayer.setDataSource(owner.mediaPath);
                    owner.audioPlayer.prepare();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    showAudioError(audioRl);
                    // On a failed prepare the poller and listeners are never attached; the
                    // controls are hidden behind the error view.
                    return false;
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    showAudioError(audioRl);
                    return false;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    showAudioError(audioRl);
                    return false;
                }
                
                if (owner.playing) owner.audioPlayer.start();
            }

            //handler for the progress updates
            final Handler h = new Handler(new MediaProgressCallback(this));
            // The poller sends a message about every 200 ms; the callback runs on this thread and
            // reads the player directly.
            final ProgressPoller pollerTask = new ProgressPoller(this, h);
            
            //start thread to poll video/audio progress
            new Thread(pollerTask).start();
                
            //attach handlers to seek UI items
            seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            // The listeners read the player fields through the owner, so they need the player set
            // just above.
            playPause.setOnClickListener(new PlayPauseListener(this));
        }
        
        return false;
    }

    /** Releases the audio player and shows the error view in place of the audio controls. */
    private void showAudioError(RelativeLayout audioRl) {
        owner.audioPlayer.release();
        owner.audioPlayer = null;
        audioRl.setVisibility(View.GONE);
        owner.layout.findViewById(R.id.media_player_error_tv).setVisibility(View.VISIBLE);
    }
}
