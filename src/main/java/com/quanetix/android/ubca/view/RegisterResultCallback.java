package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.quanetix.android.ubca.UBActivity;

/**
 * Receives the registration result on the UI thread and either shows the warning or forwards
 * success.
 */
final class RegisterResultCallback implements Handler.Callback {
	private RegisterClickListener clickListener;
	
	RegisterResultCallback(RegisterClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	/**
	 * Handles the result of the registration request. Always returns false.
	 */
	public boolean handleMessage(Message msg) {
		// A positive arg1 marks a warning whose text is in obj; anything else is success.
		if (msg.arg1 > 0) {
			// There was a warning from the server. Show the warnings, re-enable the UI.
			String message = (String)msg.obj;
			clickListener.registrationView.progressLayout.setVisibility(View.GONE);
			UBActivity.setViewGroupEnabled((ViewGroup)clickListener.registrationView.scrollView.getChildAt(0), true);
			clickListener.registrationView.refresh(message);
		} else if (clickListener.handler != null) {
			// Registration succeeded; pass the result on.
			Message message = new Message();
			message.obj = msg.obj;
			clickListener.handler.sendMessage(message);
		}
		return false;
	}

}
