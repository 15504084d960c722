/*
 * Passes touches on the drawer to its gesture detector, shifting them so that a drag starting with
 * the panel hidden is measured from the panel's closed position. On ACTION_DOWN it picks a unit
 * offset of -1 or 1 toward the hidden edge. On the first later event it scales that offset by the
 * panel size, hands it to the gesture listener through setOffset, and then shifts every later
 * event by the negated amount.
 */
package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {
	private IndexPanel drawer;
	private boolean dragging;
	private int deltaX;
	private int deltaY;

	DragTouchListener(IndexPanel drawer) {
		this.drawer = drawer;
	}

	// Emulates touch event to make drawer work

	public final boolean onTouch(View view, MotionEvent motionevent) {
		// Touches are ignored while a slide animation runs.
		if (drawer.state == AnimationState.ANIMATING) {
			return false;
		}

		int action = motionevent.getAction();

		boolean panelClosed;
		if (action == MotionEvent.ACTION_DOWN) {
			if (drawer.attachedToFrame) {
				drawer.bringToFront();
			}

			// An open panel keeps both deltas at 0, so its events are not shifted.
			deltaX = 0;
			deltaY = 0;
			panelClosed = drawer.panel.getVisibility() == View.GONE;
			if (panelClosed) {
				// orientation 1 is vertical
				if (drawer.orientation == 1) {
					deltaY = drawer.gravity == SlideEdge.top.ordinal() ? -1 : 1;
				} else {
					deltaX = drawer.gravity == SlideEdge.left.ordinal() ? -1 : 1;
				}
			}
			dragging = true;
		} else {
			if (dragging) {
				// Example: a panel 300 wide with left gravity, closed at the down event, gives
				// setOffset(-300, 0), and later events are shifted by +300.
				deltaX *= drawer.panelWidth;
				deltaY *= drawer.panelHeight;
				drawer.gestureListener.setOffset(deltaX, deltaY);
				dragging = false;
				deltaX = -deltaX;
				deltaY = -deltaY;
			}

			motionevent.offsetLocation(deltaX, deltaY);
		}

		if (drawer.gestureDetector.onTouchEvent(motionevent)) {
			return false;
		}

		// If the detector did not consume the release, the slide animation is posted so the panel
		// settles open or closed.
		if (action == MotionEvent.ACTION_UP) {
			drawer.post(drawer.animateRunnable);
		}

		return false;
	}
}
