package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.sync.BundleKey;

/**
 * This handles the messages from the sync service and updates the sync view.
 */
final class SyncMessageHandler2 extends Handler {
	final SyncView syncView;
	private Handler callback;
	
	SyncMessageHandler2(SyncView syncView, Handler callback) {
		this.syncView = syncView;
		this.callback = callback;
	}
	@Override
    public void handleMessage(Message msg) {
		// Codes: 2 finished, 3 status text, 4 step count, 5 next step, 6 set step, 7 bytes within
		// the step.
		switch(msg.what) {
		case 2:
			// The sync has finished: unbind, report the status and turn the button into OK.
			syncView.stopSync(syncView.statusText.getContext());
			if (syncView.syncing) {
				if (callback != null) {
					Message m = new Message();
					m.arg1 = msg.arg1;
					callback.sendMessage(m);
				}
			}
			syncView.syncing = false;
			syncView.actionButton.setText("OK");
			syncView.actionButton.setTextColor(Color.WHITE);
			syncView.actionButton.setBackgroundDrawable(syncView.actionButton.getContext().getResources().getDrawable(R.drawable.btn_states_blue));
			// OK gets a listener only when the owner has a callback to tell.
			if (syncView.callback != null)
				syncView.actionButton.setOnClickListener(new RetrySyncClickListener(this));
			break;
		case 3:
			// Set the new progress text.
			Bundle b = msg.getData();
			if (b != null) {
				String s = b.getString(BundleKey.SYNC_DISPLAY_TEXT.name());
				if (s != null)
					syncView.statusMessage = s;
				syncView.handler.post(syncView.progressUpdater);
			}
			break;
		case 4:
			// Set the number of progress steps.
			syncView.progressMax = msg.arg1;
			break;
		case 5:
			// Advance one step and update the progress.
			syncView.progressStep++;
			// The step is capped at max-1, so step messages alone never reach 100; e.g. 4 steps
			// reach 75 at most.
			if (syncView.progressStep >= syncView.progressMax)
				syncView.progressStep = syncView.progressMax - 1;
			{
				float increment = 100.0F/syncView.progressMax;
				float value = increment*syncView.progressStep + 0/(100/increment);
				// Anything above 99 jumps to 100.
				if (value > 99)
					value = 100;
				if (value < 0)
					value = 0;
				syncView.progress = value;
				{ syncView.handler.post(syncView.progressUpdater); }
			}
			break;
		case 6:
			// Jump to the given step and update the progress.
			syncView.progressStep = msg.arg1;
			if (syncView.progressStep >= syncView.progressMax)
				syncView.progressStep = syncView.progressMax - 1;
			{
				float increment = 100.0F/syncView.progressMax;
				float value = increment*syncView.progressStep + 0/(100/increment);
				if (value > 99)
					value = 100;
				if (value < 0)
					value = 0;
				syncView.progress = value;
				{ syncView.handler.post(syncView.progressUpdater); }
			}
			break;
		case 7:
			// Progress within the current step: bytes of contentLength.
			int bytes = msg.arg1;
			int contentLength = msg.arg2;
			float increment = 100.0F/syncView.progressMax;  // width of the segment	
			// Fills the current step's segment by bytes; e.g. 4 steps, step 1, 500 of 1000 bytes
			// gives 25*0.5+25=37.5. A zero length counts as 1.
			float value = increment*bytes/(contentLength == 0 ? 1 : contentLength) + increment*syncView.progressStep;
			if (value > 99)
				value = 100;
			if (value < 0)
				value = 0;
			syncView.progress = value;
			{ syncView.handler.post(syncView.progressUpdater); }
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
