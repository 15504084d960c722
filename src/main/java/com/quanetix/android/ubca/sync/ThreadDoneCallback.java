/*
 * Handles the message sent when the deck-update worker finishes. It clears the finished flag and
 * any failure so a new register can start work, and it does not stop the service.
 */
package com.quanetix.android.ubca.sync;

import android.os.Handler;
import android.os.Message;

final class ThreadDoneCallback implements Handler.Callback
{
	private SyncServiceHandler owner;
	
	ThreadDoneCallback(SyncServiceHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		//parent will remain running...
		this.owner.service.finished = false;
		this.owner.service.progressReporter.clearFailure();
		
		return false;
	}
}
