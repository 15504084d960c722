package com.quanetix.android.ubca.medline;

import android.view.View;

/**
 * Listener for the user clicking on "Clear" when the search form has content in it
 */
final class ClearClickListener implements View.OnClickListener {
    
    private MedlineSearchForm form;
    
    /**
     * Constructor
     */
    ClearClickListener(MedlineSearchForm f) {
        this.form = f;
    }

    /**
     * Clearing also refreshes the clear button, which hides itself when no field has input.
     */
    @Override
	public final void onClick(View v) {
        form.clearAll();
	}
}
