/*
 * Sets the view group's background to one color, then posts the follow-up task on the handler 100
 * ms later.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.ViewGroup;

final class BackgroundColorTask implements Runnable {
	private int color;

	private ViewGroup container;
	private Handler handler;
	private Runnable nextTask;

	BackgroundColorTask(PressFeedback owner, int color, ViewGroup container,
			Handler handler, Runnable nextTask) {
		this.color = color;
		this.container = container;
		this.handler = handler;
		this.nextTask = nextTask;
	}

	public void run() {
		// A color of -1 means no flash: neither the color nor the follow-up task runs.
		if (color != -1) {
			container.setBackgroundColor(color);
			handler.postDelayed(nextTask, 100);
		}
	}
}
