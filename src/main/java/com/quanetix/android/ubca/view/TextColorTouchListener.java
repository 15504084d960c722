/*
 * Gives a text button press feedback. Down and move paint it the highlight color and consume the
 * event, while any other action restores the default color.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Listens for touch and switches text color.
 */
final class TextColorTouchListener implements View.OnTouchListener
{
    private Handler target;

    /**
     * Constructor.
     * 
     * @param target The handler to notify.
     */
    TextColorTouchListener( Handler target )
    {
        this.target = target;
    }

    @Override
    public final boolean onTouch( View v, MotionEvent event )
    {
        boolean result = false;
        // The cast assumes this listener is attached only to TextView buttons.
        TextView tv = ( (TextView)v );
        if ( event.getAction() == MotionEvent.ACTION_DOWN
             || event.getAction() == MotionEvent.ACTION_MOVE )
        {
            tv.setTextColor( FavsHistoryPanel.highlightTextColor );
            result = true;
        }
        else
        {
            // Only an up notifies the target; a cancel just restores the color.
            if ( event.getAction() == MotionEvent.ACTION_UP )
            {
                
                target.sendEmptyMessage( 0 );
            }
            tv.setTextColor( FavsHistoryPanel.defaultTextColor );
        }
        return result;
    }
}
