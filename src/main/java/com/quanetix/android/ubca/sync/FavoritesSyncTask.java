/*
 * Background body for FavoritesSync.syncAsync: runs syncFavorites synchronously on its thread,
 * then sends an empty message with what 0 to the optional handler.
 */
package com.quanetix.android.ubca.sync;

import android.os.Handler;

final class FavoritesSyncTask implements Runnable
{
	private FavoritesSync syncer;
	private Handler handler;

	FavoritesSyncTask(FavoritesSync syncer, Handler handler)
	{
		this.syncer = syncer;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		ProgressReporter progressReporter = new ProgressReporter();

		//do operation
		this.syncer.syncFavorites();
		
		if(this.handler != null)
			this.handler.sendEmptyMessage(0);
	}
}
