package com.quanetix.android.ubca.view;

import android.view.View;

/**
 * Runs off the UI thread and busy-waits; every UI change is posted to the listener's handler.
 */
final class LongPressTask implements Runnable {
	private PressTouchListener listener;
	private View view;

	LongPressTask(PressTouchListener listener, View view) {
		this.listener = listener;
		this.view = view;
	}

	public void run() {
		// set once the initial wait is over; the finish task is posted only then
		boolean waited = false;

		try {
			// wait 150 ms; stop if the button is let go first
			long sTime = System.currentTimeMillis();
			// Busy loop with no sleep; a release within 150 ms ends the task with nothing posted.
			while (sTime + 150 > System.currentTimeMillis()) {
				if (!listener.press.touching) {
					return;
				}
			}

			waited = true;

			// fade in step by step while the button is held
			PressDuration defaultDuration = PressFeedback.defaultDuration;
			// About 51 steps of 5 each; at 5 ms per step the fade takes roughly 255 ms after the
			// first 150 ms.
			while (listener.press.alpha < 255) {
				if (!listener.press.touching) {
					return;
				}
				long waittime = 0;
				sTime = System.currentTimeMillis();
				switch(defaultDuration) {
				case short_time: waittime = 5; break;
				case medium_time: waittime = 10; break;
				case long_time: waittime = 15; break;
				}
				while ((sTime + waittime > System.currentTimeMillis()));

				listener.handler.post(listener.holdTask);
			}

			// Reached only while the view is still held, so one long press sends exactly one
			// message.
			listener.resultHandler.sendEmptyMessage(0);
			listener.press.longPressFired = true;
			view.performHapticFeedback(0);

		} catch (Exception e) {
			// ignored; the finish task is still posted below
		} finally {
			// The background is cleared only if the 150 ms wait finished, even when released
			// during the fade.
			if (waited)
				listener.handler.post(listener.finishTask);
		}
	}
}
