/*
 * Relays a press on one saved-items row to the adapter's checkHandler as a new Message whose arg1
 * is the row's item index, fixed when this callback was created.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

final class CheckMessageHandler implements Handler.Callback {

	private SavedItemsAdapter owner;
	private int position;

	CheckMessageHandler(SavedItemsAdapter adapter, int pos) {
		owner = adapter;
		position = pos;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		//Pass the event on to the adapter's check handler
		Message selectMsg = new Message();
		selectMsg.arg1 = position;
		owner.checkHandler.sendMessage(selectMsg);
		return false;
	}


}
