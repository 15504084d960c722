/*
 * Stops playback through the given media helper whenever the dialog it listens to is dismissed,
 * however the dismissal happens.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

import com.quanetix.android.ubca.view.MediaPlayerHelper;

final class MediaStopOnDismissListener implements DialogInterface.OnDismissListener {

	MediaStopOnDismissListener(GraspStudyActivity a, MediaPlayerHelper m) {
		mediaPlayer = m;
	}

	private MediaPlayerHelper mediaPlayer;

	@Override
	public final void onDismiss(DialogInterface dialog) {
		mediaPlayer.stop();
	}

}
