/*
 * Handles the message the sync worker sends when it finishes. It stops the service, clears the
 * finished flag so a later register can start work again, and clears any failure.
 */
package com.quanetix.android.ubca.sync;

import android.os.Handler;
import android.os.Message;

final class StopServiceCallback implements Handler.Callback
{
	private SyncServiceHandler owner;
	
	StopServiceCallback(SyncServiceHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		this.owner.service.stopSelf();
		this.owner.service.finished = false;
		this.owner.service.progressReporter.clearFailure();
		
		return false;
	}
}
