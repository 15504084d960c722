package com.quanetix.android.ubca.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingBackGestureListener extends GestureDetector.SimpleOnGestureListener {
	private int minSwipeDistance;
	private int minVelocity;
	private int maxVerticalDrift;
	private IndexView indexView;

	FlingBackGestureListener(IndexView indexView, int maxVerticalDrift, int minSwipeDistance, int minVelocity) {
		this.indexView = indexView;
		this.maxVerticalDrift = maxVerticalDrift;
		this.minSwipeDistance = minSwipeDistance;
		this.minVelocity = minVelocity;
	}

	// this method is executed on fling gesture and calls indexView.goBack()
	// method if fling is detected and in right direction

	public final boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		// Every path returns true, so flings on the list are always reported as consumed.
		try {
			float yDrift = Math.abs(me1.getY() - me2.getY());

			if (yDrift > maxVerticalDrift) { // check for limit of vertical drift
				return true;
			} else if ((me2.getX() - me1.getX()) > minSwipeDistance && Math.abs(velocityX) > minVelocity) {
				indexView.goBack();
				indexView.pendingBack = false;
				return true;
			}
		} catch (Exception e) {
			return true;
		}

		return true;
	}
}
