package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;

/**
 * Handler for sync service thread.
 *
 */
final class SyncMessageHandler extends Handler {

	/**
	 * The containing DeckListLayout.
	 */
	private DeckListLayout owner;
	
	/**
	 * The calling activity.
	 */
	private UBActivity activity;
	
	/**
	 * Handler for sync service thread.
	 */
	private Handler handler;
	
	/**
	 * Constructor.
	 * @param owner the containing DeckListLayout
	 * @param activity the calling activity
	 * @param syncDoneHandler Handler for sync service thread
	 */
	SyncMessageHandler(DeckListLayout owner, UBActivity activity, Handler syncDoneHandler) {
		super();
		this.owner = owner;
		this.activity = activity;
		this.handler = syncDoneHandler;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
		// Only message 2 is treated as the end of the sync; every other code goes to the default
		// handling.
		case 2:
			/* sync done */
			if (owner.syncConnection != null){
				/* unbind the service */
				try {
					activity.getApplicationContext().unbindService(owner.syncConnection);
				} 
				catch(IllegalArgumentException e) {
					Log.i("ub", "SyncView.bindToSyncService(): " + e);
				}
			}
			/* send message back to syncDoneHandler */
			final Message innermsg = new Message();
			// Only arg1 is copied into the new message; what and obj are not passed on.
			innermsg.arg1 = msg.arg1;
			handler.sendMessage(innermsg);
			break;
		default:
			super.handleMessage(msg);
		}
	}

}
