/*
 * Hides the soft keyboard when the form's layout is touched. It returns false so the touch still
 * reaches the view's normal handling.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanetix.android.ubca.UBActivity;

/**
 * Listener for the soft keyboard being hidden when the user clicks on certain
 * views
 */
final class HideKeyboardTouchListener implements View.OnTouchListener {
    
    private UBActivity activity;
    
    /**
     * Constructor
     */
    HideKeyboardTouchListener(MedlineSearchForm f,
                                UBActivity a) {
        // Only the activity is kept; it is needed to reach the input method service.
        this.activity = a;
    }

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		InputMethodManager inputManager = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			// Flag 0 hides the keyboard even if it was forced open, unlike the HIDE_NOT_ALWAYS
			// flag used on submit.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}
}
