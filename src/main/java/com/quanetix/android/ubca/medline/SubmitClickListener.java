/*
 * Handles the search button by hiding the soft keyboard and then posting the form's SearchData to
 * the supplied handler. The keyboard's Search action reaches this method through performClick.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanetix.android.ubca.UBActivity;

/**
 * Listener for SearchForm submit action
 */
final class SubmitClickListener implements View.OnClickListener {
    
    private MedlineSearchForm form;
    private UBActivity activity;
    private Handler handler;
    
    /**
     * Constructor
     */
    SubmitClickListener(MedlineSearchForm sf,
                        UBActivity a,
                        Handler h) {
        this.form = sf;
        this.activity = a;
        this.handler = h;
    }

	@Override
	public final void onClick(View v) {
		// Hide soft keyboard and trigger actual search
		InputMethodManager inputManager = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			// HIDE_NOT_ALWAYS leaves a keyboard that was forced open still on screen.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
		Message msg = new Message();
		// Built at click time so it carries the field values current when search is pressed.
		msg.obj = form.buildSearchData();
		handler.sendMessage(msg);
	}
}
