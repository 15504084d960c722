/*
 * Bound service that gives clients a Messenger backed by SyncServiceHandler and holds the settings
 * and state shared with the sync workers. startSyncWorker and startFollowUpWorker each run their
 * task on a new thread. showDoneNotification posts a completion notice that opens MainActivity
 * when tapped.
 */
package com.quanetix.android.ubca.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.quanetix.android.ubca.MainActivity;
import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.ExtraKey;

public class SyncService extends Service {

	/**
	 * One reporter per service instance, so the state it keeps outlasts any single client
	 * messenger.
	 */
	ProgressReporter					progressReporter	= new ProgressReporter();
	boolean								finished			= false;

	String								baseUrl				= null;
	String								key					= null;
	String								baseDataDir			= null;
	String								profileName			= null;
	String								profileString		= null;
	int									naoForStats			= 0;
	boolean								tabletMode			= false;
	CategoryDatabase					categoryDatabase	= null;

	private Messenger					messenger			= new Messenger( new SyncServiceHandler( this ) );

	/**
	 * Each call starts a separate thread, so the task runs off the caller's thread.
	 */
	static void startSyncWorker( SyncService service, Handler handler ) {

		new Thread( new SyncTask( service, handler ) ).start();
	}

	static void startFollowUpWorker( SyncService service, Handler handler ) {

		new Thread( new BackgroundSyncTask( service, handler ) ).start();
	}

	/**
	 * Shows the "done updating" notification; tapping it opens MainActivity.
	 */
	static void showDoneNotification( SyncService service, String text ) {

		Notification notification = new Notification( R.drawable.img_notification_done_syncing,
				service.getString( R.string.app_name ) + " " + service.getString( R.string.is_done_updating ),
				System.currentTimeMillis() );

		// setLatestEventInfo receives an intent for this service, but contentIntent is replaced
		// afterwards, so a tap opens MainActivity with the sync_notification action.
		PendingIntent pendingIntent = PendingIntent.getActivity( service, 0, new Intent( service, SyncService.class ), 0 );
		notification.setLatestEventInfo( service,
				service.getString( R.string.app_name ) + " " + service.getString( R.string.update ), text, pendingIntent );

		Intent intent = new Intent( service, MainActivity.class );
		intent.setAction( ExtraKey.sync_notification.name() );
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, and the fixed notification id
		// 12 makes each new notice replace the previous one.
		notification.contentIntent = PendingIntent.getActivity( service, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );

		((NotificationManager) service.getSystemService( "notification" )).notify( 12, notification );
	}

	@Override
	public IBinder onBind( Intent intent ) {

		Log.i( "ub", "onBind" );
		// Clients talk to the service only through this Messenger's binder.
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
	}
}
