package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

final class HomeClickListener implements View.OnClickListener {
	private Handler handler;

	HomeClickListener(IndexView indexView, Handler handler) {
		this.handler = handler;
	}

	// this method is executed when user clicks on home button

	public final void onClick(View view) {
		// With a null handler the click does nothing; otherwise empty message 0 is sent.
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
