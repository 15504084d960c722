package com.quanetix.android.ubca.view;

import android.view.View;

final class ContentClickListener implements View.OnClickListener {
	private IndexPanel drawer;

	ContentClickListener(IndexPanel drawer) {
		this.drawer = drawer;
	}

	// brings the drawer to front and starts the slide animation if it can open

	public final void onClick(View view) {
		if (drawer.attachedToFrame) {
			drawer.bringToFront();
		}

		// Nothing is posted when prepareOpen returns false.
		if (drawer.prepareOpen()) {
			drawer.post(drawer.animateRunnable);
		}
	}
}
