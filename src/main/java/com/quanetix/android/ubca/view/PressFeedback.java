package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**Gives a view press feedback through the background of a view group.
 * <p>A short press flashes a color and performs a click on the view; holding the view
 * fades the background in and then sends a message to the given handler.
 */
public final class PressFeedback {

	boolean touching = false; 
	boolean longPressFired = false;
	int alpha = 0;
	final static PressDuration defaultDuration = PressDuration.short_time;

	/**
	 * Constructor that fades the background in a fixed color on a long press.
	 * @param v -- target view.
	 * @param obj -- viewgroup (eg, LinearLayout) to alter background color.
	 * @param h -- handler to respond to a long press.
	 */
	public PressFeedback(View v, ViewGroup obj, Handler h) {
		// Every color of -1 selects the fallback path: no short-press flash, and the long-press
		// fade uses a fixed color.
		attach(v, obj, h, -1, -1, -1, false);
	}

	/**
	 * Constructor that uses fixed colors for the short-press flash and the
	 * long-press gradient fade; the color arguments are not used.
	 * @param v -- target view.
	 * @param obj -- viewgroup (eg, LinearLayout) to alter background color.
	 * @param h -- handler to respond to a long press.
	 * @param forceinitcolor -- true, keep the background when the press ends;
	 * false, clear it.
	 */
	public PressFeedback(View v, ViewGroup obj, Handler h,
			int initcolor, int fgColor, int bgColor, boolean forceinitcolor) {
		// These fixed colors replace the arguments, so every caller of this constructor gets the
		// same flash and gradient.
		attach(v, obj, h, -15125596, -15125596, -15520879, forceinitcolor);
	}

	private void attach(View v, ViewGroup obj, Handler h,
			int initcolor, int fgColor, int bgColor, boolean forceinitcolor) {

		// Created on the calling thread, so attach must run on a thread with a Looper, normally
		// the UI thread; all background changes are posted through it.
		final Handler finishH = new Handler();
		final Runnable finish = new ClearBackgroundTask(this, forceinitcolor, obj);
		final Runnable initSwitch = new BackgroundColorTask(this, initcolor, obj, finishH, finish);
		final Runnable holdLongRun = new FadeTask(this, fgColor, bgColor, obj);
		// The touch listener owns the press state through this object; every view passed to attach
		// shares that state.
		v.setOnTouchListener(new PressTouchListener(this, finishH, holdLongRun, h, finish, initSwitch, v));
	}
}
