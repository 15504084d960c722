/*
 * Forwards a learn-more tap to the action handler as a message whose obj is the configured url,
 * leaving the handler to open it.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class LearnMoreClickListener implements View.OnClickListener {

	private String url;
	private Handler handler;
	
	LearnMoreClickListener(LoginView loginView, String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}
	@Override
	public void onClick(View v) {
		Message m = new Message();
		m.obj = url;
		handler.sendMessage(m);
	}
}
