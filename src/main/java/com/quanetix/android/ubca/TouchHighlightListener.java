package com.quanetix.android.ubca;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * An OnTouchListener for TextViews.
 */
 final class TouchHighlightListener implements View.OnTouchListener {

    private UBActivity activity;
    private TextView textView;
    private String key;

    // constructor
    TouchHighlightListener(UBActivity act, TextView tv, String ke) {
        activity = act;
        textView = tv;
        key = ke;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onTouch
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to touch event for the TextView. Highlight it while pressed and
     * run the action for the key on release.
     * 
     * @param v the view that was touched
     * @param e the MotionEvent object
     */
    @Override
    public final boolean onTouch(View v, MotionEvent e) {

        // if we touched the TextView
        boolean result = true;
        // Down and move keep the red highlight. Any other action, including up and cancel, runs
        // the key action and resets the color.
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
            textView.setTextColor(0xffff0000);
        } else { // any other action
            UBActivity.sendSupportMail(activity, key);
            textView.setTextColor(0xff000000);
            // The touch is consumed while pressed. False on release lets other listeners see the
            // event.
            result = false;
        }
        return result;
    }
}
