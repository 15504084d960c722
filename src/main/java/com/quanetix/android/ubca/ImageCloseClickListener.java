/*
 * Finishes the image activity when the view this listener is attached to is clicked, closing that
 * screen.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class ImageCloseClickListener implements View.OnClickListener {

	ImageCloseClickListener(ImageActivity a) {
		imageActivity = a;
	}

	private ImageActivity imageActivity;

	@Override
	public final void onClick(View v) {
		imageActivity.finish();
	}

}
