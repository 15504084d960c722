package com.quanetix.android.ubca.medline;

import android.os.Message;
import android.view.View;

/**
 * Handler for when an item in the list is clicked
 */
final class ItemClickListener2 implements View.OnClickListener {

	private SavedItemsAdapter owner;
	private int position;
	
	ItemClickListener2(SavedItemsAdapter adapter, int pos) {
		owner = adapter;
		position = pos;
	}
	
	@Override
	public void onClick(View view) {
		Message msg = new Message();
		msg.arg1 = position;
		// itemClickHandler must be non-null; getView only attaches this listener when it is set.
		owner.itemClickHandler.sendMessage(msg);
	}

}
