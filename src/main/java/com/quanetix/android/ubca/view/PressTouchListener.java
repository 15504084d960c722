/*
 * Turns touch events on a view into press feedback. The first down or move event of a press starts
 * a LongPressTask thread. An up that comes before the long press fires posts the color flash and
 * performs a click on the view.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class PressTouchListener implements View.OnTouchListener {

	final Handler handler;
	final Runnable holdTask;
	final Handler resultHandler;
	final Runnable finishTask;
	private Runnable colorTask;
	private View view;
	final PressFeedback press;

	PressTouchListener(PressFeedback owner, final Handler handler, Runnable holdTask,
			Handler resultHandler, final Runnable finishTask,
			Runnable colorTask, View view) {
		this.press = owner;
		this.handler = handler;
		this.holdTask = holdTask;
		this.resultHandler = resultHandler;
		this.finishTask = finishTask;
		this.colorTask = colorTask;
		this.view = view;
	}

	public boolean onTouch(final View v, MotionEvent event) {
		boolean rc = false;
		// Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; the touching flag keeps the many move
		// events of one press from starting more threads.
		if ((event.getAction() == 0) || (event.getAction() == 2)) {
			if (!press.touching) {
				press.touching = true;
				// Each press fades in from transparent again.
				press.alpha = 0;
				Thread t = new Thread(new LongPressTask(this, v));
				t.start();
			}
			// Returning true for the down event keeps the following move and up events coming to
			// this listener.
			rc = true;
		} else {
			// A cancel, or an up after the long press has fired, skips the click; either way both
			// flags reset for the next press.
			if (event.getAction()==MotionEvent.ACTION_UP && press.touching && !press.longPressFired) {
				handler.post(colorTask);
				view.performClick();
			}
			press.longPressFired = false;
			press.touching = false;
		}
		return rc;
	}
}
