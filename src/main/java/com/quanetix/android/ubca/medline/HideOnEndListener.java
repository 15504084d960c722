/*
 * Animation listener that sets the image to GONE when the animation ends, so it no longer takes
 * layout space. Start and repeat do nothing.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class HideOnEndListener implements Animation.AnimationListener {
	private ImageView image;

	HideOnEndListener( CitationAdapter owner, ImageView image) {
		this.image = image;
	}

	@Override
	final public void onAnimationEnd( Animation animation) {
		image.setVisibility( View.GONE);
	}

	@Override
	final public void onAnimationRepeat( Animation animation) {
	}

	@Override
	final public void onAnimationStart( Animation animation) {
	}
}
