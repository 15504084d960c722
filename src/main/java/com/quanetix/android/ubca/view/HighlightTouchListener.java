/*
 * Gives press feedback on the back bar: a down event paints the layout and its first two children
 * orange, and an up event paints them white.
 */
package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

final class HighlightTouchListener implements View.OnTouchListener
{

	HighlightTouchListener(ResultItemClickListener itemClickListener) 
	{
	}

	public final boolean onTouch(View v, MotionEvent event)
    {
    	final int action = event.getAction();
        final boolean pressed = (action == MotionEvent.ACTION_DOWN);
        // Other actions, such as move, leave the colours unchanged.
        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP))
		{
			// On down on. On up off.
        	v.setBackgroundColor(pressed ? Color.argb(255, 255, 165, 0) : Color.WHITE);
        	((LinearLayout) v).getChildAt(0).setBackgroundColor(pressed ? Color.argb(255, 255, 165, 0) : Color.WHITE);
        	((LinearLayout) v).getChildAt(1).setBackgroundColor(pressed ? Color.argb(255, 255, 165, 0) : Color.WHITE);
		}
    	// Returning false leaves the event unconsumed, so the click listener still receives the
    	// click.
    	return false;		
    }    

}
