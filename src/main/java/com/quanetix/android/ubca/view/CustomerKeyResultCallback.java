package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

/**
 * Runs on the thread that created its Handler, which is the UI thread of the click.
 */
final class CustomerKeyResultCallback implements Handler.Callback
{
	private CustomerKeyOkListener okListener;
	
	CustomerKeyResultCallback(CustomerKeyOkListener okListener)
	{
		this.okListener = okListener;
	}
	
	public final boolean handleMessage(Message msg) 
    {
        // A positive arg1 means failure with the error text in obj; otherwise obj is passed on.
        if (msg.arg1 > 0)
        {
        	String error = (String) msg.obj;
        	// Display error and enable view.
        	UBActivity.setViewGroupEnabled(okListener.dialog.dialogLayout, true);
        	okListener.dialog.updateValidation(error);
        }
        else
        if (okListener.callbackHandler != null)
    	{
            Message result = new Message();
             // put result in message and return it
            result.obj = msg.obj;
            // pass the result on to the callback handler
        	okListener.callbackHandler.sendMessage(result);
    	}
    	// Returns false so the Handler's own handleMessage also runs.
    	return false;
    }
	
}
