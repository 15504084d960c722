/*
 * Gives a touched view focus on press or release if it lacks it, and returns false so the view's
 * own touch handling still runs.
 */
package com.quanetix.android.ubca.utility;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener implements View.OnTouchListener {
    
    FocusOnTouchListener(SignInWebView swv) {}
    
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
