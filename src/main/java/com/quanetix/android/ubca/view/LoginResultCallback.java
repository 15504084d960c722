/*
 * Receives the login task's result on the thread that created its handler. A positive arg1 means
 * obj holds a server warning: the overlay is hidden, the dialog re-enabled and the warning shown
 * through refresh. Otherwise obj is copied into a new message for the listener's handler.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quanetix.android.ubca.UBActivity;

final class LoginResultCallback implements Handler.Callback {
	private LoginClickListener clickListener;
	
	LoginResultCallback(LoginClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.arg1 > 0) {
			// There was a warning from the server. Show the warnings, re-enable the UI.
			String message = (String)msg.obj;
			clickListener.loginView.progressLayout.setVisibility(View.GONE);
			UBActivity.setViewGroupEnabled(clickListener.loginView.dialogLayout, true);
			clickListener.loginView.refresh(message);
		} else {
			// A fresh Message is built because the received one belongs to its looper and is
			// recycled after dispatch.
			Message message = new Message();
			message.obj = msg.obj;
			clickListener.handler.sendMessage(message);
		}
		return false;
	}

}
