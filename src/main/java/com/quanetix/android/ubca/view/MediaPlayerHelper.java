package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.quanetix.android.ubca.R;

/**
 * Plays one audio or video file from a URL after downloading it to local storage on a background
 * thread.
 */
public final class MediaPlayerHelper {

	/**
	 * The poller thread keeps running while this is true; stop() sets it false, which ends that
	 * thread, and a setup after a stop during the download starts no playback.
	 */
	boolean playing = true;
	String mediaPath = null;
	String error = null;
	VideoView videoView = null;
	MediaPlayer audioPlayer = null;
	boolean isVideo = false;
	RelativeLayout layout;

	public MediaPlayerHelper(Activity activity, String mediaUrl) {
		
		// The loading layout stays visible until the download thread messages the setup callback.
		layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.media_player_rl, null);
		final RelativeLayout loadingLayout = (RelativeLayout) layout.findViewById(R.id.media_player_loading_rl);
		loadingLayout.setVisibility(View.VISIBLE);
		
		// The handler is created on the constructor's thread, so the setup callback runs there,
		// normally the UI thread.
		Handler h = new Handler(new MediaSetupCallback(this, loadingLayout));
		MediaPrepareTask mediaPrepareTask = new MediaPrepareTask(this, activity, mediaUrl, h);

	   new Thread(mediaPrepareTask).start();
	}

	/**Returns the layout containing the media player and other UI elements.*/
	public final RelativeLayout getLayout() {
		return layout;
	}

	/**Returns layout height necessary to display video.*/
	public final int getLayoutHeight() {
		// Video fills its parent; audio controls only take their own height.
		return isVideo ? RelativeLayout.LayoutParams.FILL_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	/**Stops progress polling and playback.*/
	public final void stop() {
		
		playing = false;
		//pause video view, if necessary
		if (videoView != null && videoView.isPlaying()) videoView.pause();
		
		if (audioPlayer != null && audioPlayer.isPlaying()) audioPlayer.stop();
	}
}
