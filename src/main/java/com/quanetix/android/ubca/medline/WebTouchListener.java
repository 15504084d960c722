/*
 * Gives the touched view focus on press or release if it lacks it; returning false lets the
 * WebView still handle the touch itself.
 */
package com.quanetix.android.ubca.medline;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener
{
	WebTouchListener(WebPanel panel)
	{
		
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
        		v.requestFocus();
        	}
			break;
		}

		return false;
	}
}
