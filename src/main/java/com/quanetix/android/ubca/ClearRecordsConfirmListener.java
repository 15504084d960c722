/*
 * Handles a confirming dialog click by calling removeAll on a new HistoryRecordStore, redrawing
 * the activity's content with no data, and then sending message 0 to the optional handler so it
 * learns of the clearing.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

import com.quanetix.android.ubca.record.HistoryRecordStore;

final class ClearRecordsConfirmListener implements DialogInterface.OnClickListener {

	ClearRecordsConfirmListener(HistoryClearHandler handler) {
		clearHandler = handler;
	}

	private HistoryClearHandler clearHandler;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		HistoryRecordStore hrs = new HistoryRecordStore(clearHandler.activity);
		hrs.removeAll();
		clearHandler.refresher.showContent(clearHandler.activity, null, true);
		if (clearHandler.handler != null) {
			clearHandler.handler.sendEmptyMessage(0);
		}
	}

}
