/*
 * Wires the sync view's cancel button to its sync service connection so a tap asks the running
 * sync to stop.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class CancelSyncClickListener implements View.OnClickListener {
	private SyncView syncView;
	
	CancelSyncClickListener(SyncView syncView) {
		this.syncView = syncView;
	}
	
	@Override
	public void onClick(View view) {
		syncView.syncConnection.sendStopMessage();
	}
}
