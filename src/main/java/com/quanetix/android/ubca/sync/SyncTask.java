/*
 * Does the full sync pass on the worker thread. It sends keep records, reports stats and updates
 * resources. If resources succeed, it also syncs the database and loads categories. It then always
 * syncs favorites, publishes a final status text and notification, and signals the handler. Each
 * step receives the service's URL, key and profile values set by SyncServiceHandler before this
 * runs.
 */
package com.quanetix.android.ubca.sync;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.R;

final class SyncTask implements Runnable
{
	private SyncService service;
	private Handler handler;
	
	SyncTask(SyncService service, Handler handler)
	{
		this.service = service;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		ContextWrapper context = this.service;
		Log.i("sync", "sync service thread started");

		// The status text starts as "up to date" and is replaced as steps fail. If both later
		// steps fail, "(2)" overwrites "(1)". A cancel request overrides everything.
		String text = this.service.getString(R.string.content_up_to_date);

		//send keep records
		KeepDatabase keepDb = new KeepDatabase();
		keepDb.sendKeepRecords(context, this.service.baseUrl, this.service.key, this.service.profileString);
		
		//report user stats
		StatsReporter statsReporter = new StatsReporter();
		statsReporter.reportStats(context, this.service.baseUrl, this.service.key, this.service.profileName, this.service.naoForStats, this.service.tabletMode);
		
		//update resources
		ResourceDatabase rdb = new ResourceDatabase(context, this.service.baseDataDir, this.service.baseUrl, this.service.key, this.service.profileName, this.service.profileString, this.service.tabletMode);
		boolean ok = rdb.updateResources(this.service.progressReporter);
		// A resource failure skips both the database sync and the category load, and reports
		// components incomplete instead.
		if(ok)
		{
			DbSyncManager dbm = new DbSyncManager(this.service.baseUrl, this.service.baseDataDir, this.service.key, this.service.profileName);
			ok = dbm.sync(this.service.progressReporter);
			if(!ok)
				text = context.getString(R.string.update_incomplete) + " (1)";
			
			ok = this.service.categoryDatabase.loadCategories(this.service.progressReporter, this.service.baseUrl, this.service.key);
			if(!ok)
				text = context.getString(R.string.update_incomplete)  + " (2)";
		}
		else
		{
			text = context.getString(R.string.components_incomplete);
		}
		
		// Runs whatever the earlier steps returned, and even when cancellation has been requested.
		FavoritesSync.getInstance(context).syncFavorites();
		 
		if(this.service.progressReporter.isCancelRequested())
			text = context.getString(R.string.update_canceled);

		// The bar is forced to 100 of 100 so that clients show completion even after failures or
		// cancellation.
		this.service.progressReporter.setPercent(1);
		this.service.progressReporter.setProgress(100, 100);
		this.service.progressReporter.setText(text);
		SyncService.showDoneNotification(this.service, text);
		
		if(this.handler != null)
		{
			Message msg = new Message();
			this.handler.sendMessage(msg);
		}
	}
}
