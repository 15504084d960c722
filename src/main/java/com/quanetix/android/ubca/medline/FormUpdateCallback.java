/*
 * Handler callback that refreshes the form's clear button each time a dropdown posts a change
 * message. Returning false leaves the message marked as not handled.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

/**
 * Listener for the search form becoming "dirty"
 */
final class FormUpdateCallback implements Handler.Callback {
    
    private MedlineSearchForm form;
    
    /**
     * Constructor
     */
    FormUpdateCallback(MedlineSearchForm f) {
        this.form = f;
    }

	@Override
	public final boolean handleMessage(Message msg) {
		form.updateClearButton();
		return false;
	}
}
