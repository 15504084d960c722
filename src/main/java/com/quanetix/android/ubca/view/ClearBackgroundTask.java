package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.view.ViewGroup;

/**Clears the container's background unless it is to be kept.*/
final class ClearBackgroundTask implements Runnable {
	private boolean keepBackground;
	private ViewGroup container;

	ClearBackgroundTask(PressFeedback owner, boolean keepBackground,
			ViewGroup container) {
		this.keepBackground = keepBackground;
		this.container = container;
	}

	public void run() {
		// When the background is kept, the flash or fade color stays after the press ends.
		if (!keepBackground) container.setBackgroundColor(Color.TRANSPARENT);
	}
}
