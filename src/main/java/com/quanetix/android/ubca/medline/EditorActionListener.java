/*
 * Turns the keyboard's Search action into a click on the form's search button. It does this only
 * while that button is enabled, so the keyboard cannot submit a form whose text fields are not all
 * complete.
 */
package com.quanetix.android.ubca.medline;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listener for user pressing "Search" on the keyboard
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    
    private MedlineSearchForm form;
    
    /**
     * Constructor
     */
    EditorActionListener(MedlineSearchForm f) {
        this.form = f;
    }

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH && form.searchButton.isEnabled()) {
			form.searchButton.performClick();
			handled = true;
		}
		// Returning false for any other action, or while search is disabled, lets the text view
		// apply its default handling.
		return handled;
	}
}
