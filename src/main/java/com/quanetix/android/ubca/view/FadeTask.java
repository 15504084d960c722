/*
 * Runs one step of the long-press fade. It raises the alpha shared through PressFeedback by 5,
 * then repaints the container at that alpha. With a start color, it paints a top-to-bottom
 * gradient between the two colors; when the start color is -1, it paints one fixed color.
 * LongPressTask posts it again and again while alpha is below 255.
 */
package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

final class FadeTask implements Runnable {

	private int startColor;
	private int endColor;
	private PressFeedback press;
	private ViewGroup container;

	FadeTask(PressFeedback owner, int startColor, int endColor, ViewGroup container) {
		this.press = owner;
		this.startColor = startColor;
		this.endColor = endColor;
		this.container = container;
	}

	public void run() {
		// Starting from 0, 51 steps of 5 reach 255 exactly; after that, further posts change
		// nothing.
		if (press.alpha < 255 ) {
			press.alpha = press.alpha+5;

			// with colors, fade in a gradient; otherwise a fixed color
			if (startColor != -1) {
				int a = Color.argb(press.alpha, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
				int b = Color.argb(press.alpha, Color.red(endColor), Color.green(endColor), Color.blue(endColor));

				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {a, b});
				container.setBackgroundDrawable(gd);
			}
			else container.setBackgroundColor(Color.argb(press.alpha, Color.red(0xe77a26), Color.green(0xe77a26), Color.blue(0xe77a26)));
		}
	}
}
