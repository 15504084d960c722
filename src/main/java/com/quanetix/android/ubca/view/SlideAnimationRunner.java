/*
 * Builds and starts the TranslateAnimation that settles the drawer open or closed along its
 * orientation. For a fling, the direction comes from the velocity sign; otherwise it comes from
 * closing. The start and end offsets come from the panel size and gravity. While tracking, the
 * slide starts at the dragged position and turns back when the panel is nearer its start. Duration
 * scales with the remaining distance, or with fling speed for flipped flings, and is stored on the
 * drawer where SlideAnimationListener reads it.
 */
package com.quanetix.android.ubca.view;

import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class SlideAnimationRunner implements Runnable {
	private IndexPanel drawer;

	SlideAnimationRunner(IndexPanel drawer) {
		this.drawer = drawer;
	}

	public final void run() {
		int toX = 0;
		drawer.content.setOnClickListener(null);
		if (drawer.state == AnimationState.FLYING) {
			// For bottom and right gravity a positive velocity closes the panel; for top and left
			// it opens it.
			if (drawer.gravity != SlideEdge.top.ordinal() && drawer.gravity != SlideEdge.left.ordinal()) {
				drawer.closing = drawer.flingOffset > 0.0F;
			} else {
				drawer.closing = !(drawer.flingOffset > 0.0F);
			}
		}
		int toY;
		int fromY;
		int fromX;
		// orientation 1 is vertical
		if (drawer.orientation == 1) {
			// The closed offset is the panel height, negated for top gravity. Opening runs from
			// that offset to 0, and closing runs from 0 to it.
			toY = drawer.panelHeight;
			if (!drawer.closing) {
				if (drawer.gravity == SlideEdge.top.ordinal()) {
					toY = -toY;
				}
				fromY = toY;
				toY = 0;
			} else {
				if (drawer.gravity == SlideEdge.top.ordinal()) {
					toY = -toY;
				}
				fromY = 0;
			}
			if (drawer.state == AnimationState.TRACKING) {
				// turn back when the panel is still closer to its start position
				if (Math.abs(drawer.trackY - fromY) < Math.abs(drawer.trackY - toY)) {
					drawer.closing = !drawer.closing;
				} else {
					fromY = toY;
				}
				int trackedY = (int) drawer.trackY;
				toY = fromY;
				fromY = trackedY;
			} else if (drawer.state == AnimationState.FLYING) {
				fromY = (int) drawer.trackY;
			}
			if (drawer.state == AnimationState.FLYING && drawer.isFlipped()) {
				// Flipped flings take 1000 * distance / velocity ms, with a minimum of 20.
				// Example: 300 px at 1500 px/s gives 200 ms.
				drawer.animationDuration = (int) (1000F
						* Math.abs((float) (toY - fromY) / drawer.flingOffset));
				drawer.animationDuration = Math.max(drawer.animationDuration, 20);
				fromX = 0;
			} else {
				// Otherwise the full duration is scaled by the share of the panel still to travel,
				// using integer division. Example: 500 ms over 100 of 400 px gives 125 ms.
				drawer.animationDuration = drawer.duration * Math.abs(toY - fromY) / drawer.panelHeight;
				fromX = 0;
			}
		} else {
			// Mirrors the vertical case, using the width and left gravity.
			toX = drawer.panelWidth;
			if (!drawer.closing) {
				if (drawer.gravity == SlideEdge.left.ordinal()) {
					toX = -toX;
				}
				fromX = toX;
				toX = 0;
			} else {
				if (drawer.gravity == SlideEdge.left.ordinal()) {
					toX = -toX;
				}
				fromX = 0;
			}
			if (drawer.state == AnimationState.TRACKING) {
				// turn back when the panel is still closer to its start position
				if (Math.abs(drawer.trackX - fromX) < Math.abs(drawer.trackX - toX)) {
					drawer.closing = !drawer.closing;
				} else {
					fromX = toX;
				}
				int trackedX = (int) drawer.trackX;
				toX = fromX;
				fromX = trackedX;
			} else if (drawer.state == AnimationState.FLYING) {
				fromX = (int) drawer.trackX;
			}
			if (drawer.state == AnimationState.FLYING && drawer.isFlipped()) {
				drawer.animationDuration = (int) (1000F
						* Math.abs((float) (toX - fromX) / drawer.flingOffset));
				drawer.animationDuration = Math.max(drawer.animationDuration, 20);
				fromY = 0;
				toY = 0;
			} else {
				drawer.animationDuration = drawer.duration * Math.abs(toX - fromX) / drawer.panelWidth;
				fromY = 0;
				toY = 0;
			}
		}

		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(drawer.animationDuration);
		animation.setAnimationListener(drawer.animationListener);
		animation.setFillEnabled(true);
		// Flipped flings move at constant speed; other slides use the drawer's interpolator when
		// one is set.
		if (drawer.state == AnimationState.FLYING && drawer.isFlipped()) {
			animation.setInterpolator(new LinearInterpolator());
		} else if (drawer.mInterpolator != null) {
			animation.setInterpolator(drawer.mInterpolator);
		}
		drawer.startAnimation(animation);
	}
}
