/*
 * Gives an ImageView press feedback by dimming it to half alpha on touch-down and performing a
 * click on release, unless the finger moved more than 50 pixels on either axis first. downX
 * doubles as a flag: -1 means no press is in progress or it was cancelled by sliding off.
 */
package com.quanetix.android.ubca.utility;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener for images used as buttons: dims the image while pressed
 * and performs a click when released without sliding off.
 */
public final class ClickFeedbackListener implements View.OnTouchListener {
	private float downX = -1, downY = -1;
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		// The cast requires the listener to be attached only to ImageView instances.
		ImageView iv = (ImageView) v;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			iv.setAlpha(127);
			consume = true;
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			consume = true;
			// user slips off button
			if(downX != -1 && (Math.abs(event.getX() - downX) > 50
					||  Math.abs(event.getY() - downY) > 50)){
				downX = -1;
				iv.setAlpha(255);
			}
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			// After a slide-off downX is -1, so lifting the finger does not click.
			if(downX != -1){
				// button down over button, now button released and intent is to click the button
				iv.performClick();
			}
		}
		// restore full opacity when the touch ends
		if(!consume){
			iv.setAlpha(255);
		}
		return consume;
	}
}
