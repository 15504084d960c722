/*
 * Revalidates the customer key dialog on every text change by calling updateValidation(null),
 * which also replaces any login error shown earlier.
 */
package com.quanetix.android.ubca.view;

import android.text.Editable;
import android.text.TextWatcher;

final class CustomerKeyTextWatcher implements TextWatcher 
{
	private CustomerKeyDialog dialog;
	
	CustomerKeyTextWatcher(CustomerKeyDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void afterTextChanged(Editable s) 
	{
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) 
	{
    	dialog.updateValidation(null);
	}
}
