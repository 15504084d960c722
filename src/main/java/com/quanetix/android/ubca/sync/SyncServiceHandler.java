/*
 * Runs on the service side and responds to client messages. Code 1 registers the client's reply
 * messenger and, unless work is already running, starts either a deck update or a full profile
 * sync. The service's finished flag acts as the busy guard. It is set before a worker starts and
 * reset by ThreadDoneCallback or StopServiceCallback when that worker reports back. Code 2 clears
 * a reported failure and code 8 asks the running sync to cancel.
 */
package com.quanetix.android.ubca.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.R;

final class SyncServiceHandler extends Handler
{
	final SyncService service;
	
	SyncServiceHandler(SyncService service)
	{
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		Log.i("ub", "msg.what: "+msg.what);
		switch(msg.what)
		{
		case 1:
			Log.i("ub", "MSG_REGISTER_CLIENT");
			// The messenger is replaced on every register, even while work is running, so progress
			// goes to the most recent client.
			this.service.progressReporter.setMessenger(msg.replyTo);
			Bundle bundle = msg.getData();

			
			Log.i("ub", "threadStarted: "+this.service.finished);
			if(!this.service.finished)
			{
				// A bundle carrying UPDATE_DECKS takes the follow-up path. It uses BundleKey2
				// keys, falls back to the resource base data dir, and its completion callback
				// leaves the service running.
				String decksJsonStr = bundle.getString(BundleKey2.UPDATE_DECKS.name());
				if(decksJsonStr != null)
				{
					Log.i("ub", "updating decks: "+this.service.baseUrl);
					this.service.baseUrl = bundle.getString(BundleKey2.BASE_URL.name());
					this.service.key = bundle.getString(BundleKey2.CUSTOMER_KEY.name());
					this.service.profileName = bundle.getString(BundleKey2.CREATOR_ID.name());
					if(this.service.baseDataDir == null) this.service.baseDataDir = this.service.getString(R.string.base_data_dir);
					
					this.service.finished = true;
					// The Handler is built on the thread running this method. When the worker
					// finishes, ThreadDoneCallback therefore runs on this handler's looper.
					SyncService.startFollowUpWorker(this.service, new Handler(new ThreadDoneCallback(this)));
					break;
				}

				String profile = bundle.getString(BundleKey.PROFILE_STRING.name());
				if(profile != null)
				{
					//load vars
					String customerKey = bundle.getString(BundleKey.CUSTOMER_KEY.name());
					if(customerKey != null)
						this.service.key = customerKey;
					this.service.baseDataDir = bundle.getString(BundleKey.BASE_DATA_DIR.name());
					this.service.profileName = bundle.getString(BundleKey.CREATOR_ID.name());
					this.service.profileString = bundle.getString(BundleKey.PARTNER_ID.name());
					// getInt and getBoolean return 0 and false when the key is absent.
					this.service.naoForStats = bundle.getInt(BundleKey.NAO_FOR_STATS.name());
					this.service.tabletMode = bundle.getBoolean(BundleKey.TABLET_MODE.name());
					
					this.service.categoryDatabase = new CategoryDatabase(this.service, this.service.baseDataDir, this.service.profileName, this.service.getPackageName());
					boolean catsSyncdbOk = this.service.categoryDatabase.isReady();
					if(catsSyncdbOk)
					{
						ProfileFetcher.loadCatsAndJournals(profile, this.service.categoryDatabase, this.service.baseDataDir, this.service.profileName);
	
						// Progress percent is set to the category count plus 2 before the sync
						// worker begins.
						this.service.progressReporter.setPercent(this.service.categoryDatabase.getCategoryCount()+2);
						this.service.progressReporter.setText(this.service.getString(R.string.initializing));
						
						String baseUrl = bundle.getString(BundleKey.BASE_URL.name());
						if(baseUrl != null)
							this.service.baseUrl = baseUrl;
						
						this.service.finished = true;
						// Unlike the deck-update path, completion here goes to
						// StopServiceCallback, which also stops the service.
						SyncService.startSyncWorker(this.service, new Handler(new StopServiceCallback(this)));
					}
					else
					{
						Log.i("ub", "catsSyncDB is not ok");
						this.service.stopSelf();
						this.service.finished = false;
						// The service stops and the failure is reported through the progress
						// reporter, so the registered client learns why nothing ran.
						this.service.progressReporter.setFailure(SyncFailureCode.fail_cant_create_file);
					}
				}
				else
				{
					this.service.progressReporter.setFailure(SyncFailureCode.fail_null_profile);
				}
			}
			break;
		case 2:
			this.service.progressReporter.clearFailure();
			break;
		case 8:
			this.service.progressReporter.requestCancel();
			Log.i("ub", "SyncService: cancel requested");
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
