package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

/**
 * Defines how we respond to a click on the clear button.
 */
final class ClearHistoryClickListener implements View.OnClickListener {
	
	/** The Handler notified when the clear button is clicked. */
	private Handler handler;
	
	/**
	 * The panel argument is ignored.
	 */
	ClearHistoryClickListener(ClearHistoryLayout panel, Handler h) {
		handler = h;
	}

	/**
	 * Method called when this Clear History button is clicked.  Sends an
	 * empty message to the handler.
	 * 
	 * @param v the View that was clicked
	 */
	public final void onClick(View v) {
		// what is 0 because the handler only needs to know that a click happened; a null handler
		// throws NullPointerException here.
		handler.sendEmptyMessage(0);
	}
}
