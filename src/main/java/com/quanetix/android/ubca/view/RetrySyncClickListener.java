package com.quanetix.android.ubca.view;

import android.view.View;

/**
 * Tells the sync view's owner that OK was pressed after a finished sync.
 */
final class RetrySyncClickListener implements android.view.View.OnClickListener {

	private SyncMessageHandler2 messageHandler;
	
	RetrySyncClickListener(SyncMessageHandler2 messageHandler) {
		this.messageHandler = messageHandler;
	}
	@Override
	public void onClick(View v) {
		// Tell the owner of the sync view that the user pressed OK after the sync.
		messageHandler.syncView.callback.sendEmptyMessage(0);
	}
}
