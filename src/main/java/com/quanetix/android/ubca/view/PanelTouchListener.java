package com.quanetix.android.ubca.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listens for a panel touch.
 */
final class PanelTouchListener implements View.OnTouchListener
{
    private FavsHistoryPanel panel;
    private GestureDetector gestureDetector;

    /**
     * Constructor.
     * 
     * @param panel The favorites/history panel.
     * @param gestureDetector Listens for a gesture touch.
     */
    PanelTouchListener( FavsHistoryPanel panel, GestureDetector gestureDetector )
    {
        this.panel = panel;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch( View arg0, MotionEvent arg1 )
    {
        // Marks every touch as a possible tap, for the item-click check, before a fling can clear
        // it.
        panel.swiping = true;
        gestureDetector.onTouchEvent( arg1 );
        // Returning false lets the ListView still scroll and deliver item clicks.
        return false;
    }
}
