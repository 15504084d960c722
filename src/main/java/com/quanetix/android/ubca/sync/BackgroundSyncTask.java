/*
 * Runs one database sync off the calling thread, with no progress reporting, using the service's
 * URL, data dir, key and profile, then posts an empty message to the optional handler.
 */
package com.quanetix.android.ubca.sync;

import android.os.Handler;
import android.os.Message;

final class BackgroundSyncTask implements Runnable
{
	private SyncService service;
	private Handler handler;
	
	BackgroundSyncTask(SyncService service, Handler handler)
	{
		this.service = service;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		//do operation
		DbSyncManager dbm = new DbSyncManager(this.service.baseUrl, this.service.baseDataDir, this.service.key, this.service.profileName);
		dbm.sync(null);
		 
		
		if(this.handler != null)
		{
			Message msg = new Message();
			this.handler.sendMessage(msg);
		}
	}
}
