package com.quanetix.android.ubca.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class TouchTrackingListener implements View.OnTouchListener
{
    private IndexView parentView;
    private GestureDetector gestureDetector;

    TouchTrackingListener (IndexView parentView,
        GestureDetector gestureDetector)
    {
        this.parentView = parentView;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch (View v, MotionEvent event)
    {
        // Start tracking the touch event
        parentView.pendingBack = true;
        gestureDetector.onTouchEvent (event);

        // returning false means we don't handle the event,
        // handling is passed on to the underlying views
        return (false);
    }
}
