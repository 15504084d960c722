/*
 * On OK, starts a LoginTask on a new thread with the stored customerKey (the dialog's bookName)
 * and the typed key text, then disables the dialog layout. The reply goes to
 * CustomerKeyResultCallback, which either re-enables the dialog and shows the error, or forwards
 * the result to callbackHandler.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.sync.LoginTask;

final class CustomerKeyOkListener implements View.OnClickListener
{
	final CustomerKeyDialog dialog;
	final Handler callbackHandler;
	private UBActivity activity;
	private String customerKey;
	
	CustomerKeyOkListener(CustomerKeyDialog dialog, Handler callbackHandler, UBActivity activity, String customerKey)
	{
		this.dialog = dialog;
		this.callbackHandler = callbackHandler;
		this.activity = activity;
		this.customerKey = customerKey;
	}
	
	public final void onClick(View v) 
    {
    	// With no callback handler the click does nothing and no login starts.
    	if (callbackHandler != null)
    	{
			LoginTask loginTask = new LoginTask(activity, customerKey, dialog.keyEditText.getText().toString(),
					new Handler(new CustomerKeyResultCallback(this)));
			new Thread(loginTask).start();
	    	// Disables the dialog so it takes no further input while the login thread runs.
	    	UBActivity.setViewGroupEnabled(dialog.dialogLayout, false);
    	}
    }
	
}
