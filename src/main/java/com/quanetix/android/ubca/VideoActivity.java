/*
 * Plays the media at the launching intent's url extra through MediaPlayerHelper, whose layout
 * becomes the screen, and stops the player on pause. The intent must carry extras, since the
 * bundle is read without a null check.
 */
package com.quanetix.android.ubca;

import android.os.Bundle;
import android.view.Window;

import com.quanetix.android.ubca.view.MediaPlayerHelper;

public class VideoActivity extends UBActivity {
	private MediaPlayerHelper player = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turn off window title
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		Bundle bundle = this.getIntent().getExtras();
		String url = bundle.getString(ExtraKey.url.name());
		player = new MediaPlayerHelper(this, url);
		setContentView(player.getLayout());
	}

	// Playback stops when the screen is left
	@Override
	public void onPause() {
		player.stop();
		super.onPause();
	}
}
