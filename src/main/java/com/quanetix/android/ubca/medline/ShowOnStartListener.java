/*
 * Animation listener that sets the image to VISIBLE when the animation starts, so a fade-in is
 * seen from its first frame. End and repeat do nothing.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class ShowOnStartListener implements Animation.AnimationListener {
	private ImageView image;

	ShowOnStartListener( CitationAdapter owner, ImageView image) {
		this.image = image;
	}

	@Override
	final public void onAnimationEnd( Animation animation) {
	}

	@Override
	final public void onAnimationRepeat( Animation animation) {
	}

	@Override
	final public void onAnimationStart( Animation animation) {
		image.setVisibility( View.VISIBLE);
	}
}
