/*
 * Client side of the binding to SyncService. Once connected, it wraps the binder in a Messenger
 * and sends message 1 carrying the profile's settings under BundleKey names, with replyMessenger
 * attached for answers. sendStopMessage sends message 8, and onServiceDisconnected sends message
 * 2.
 */
package com.quanetix.android.ubca.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class SyncServiceConnection
	implements ServiceConnection {

	private Messenger		serviceMessenger	= null;
	private Messenger		replyMessenger		= null;
	private ProfileFetcher	profile				= null;
	private String			baseDataDir			= null;
	private String			baseUrl				= null;

	public SyncServiceConnection( Messenger m, ProfileFetcher f, String d, String u ) {

		replyMessenger = m;
		profile = f;
		baseDataDir = d;
		baseUrl = u;
	}

	public void sendStopMessage() {

		// Does nothing until onServiceConnected has set serviceMessenger.
		if( serviceMessenger == null ) {
			return;
		}

		try {
			Message stopMsg = Message.obtain( null, 8 );
			stopMsg.replyTo = replyMessenger;
			serviceMessenger.send( stopMsg );
		}
		catch( RemoteException e ) {
			// nothing to do here
		}
	}

	@Override
	public void onServiceConnected( ComponentName name, IBinder service ) {

		serviceMessenger = new Messenger( service );
		try {

			Message msg = Message.obtain( null, 1 );

			// package up the data
			Bundle bundle = new Bundle();
			// With no profile the start message still goes out, only without data.
			if( profile != null ) {
				bundle.putString( BundleKey.CUSTOMER_KEY.name(), profile.getProfileId() );
				bundle.putString( BundleKey.CREATOR_ID.name(), profile.getProduct() );
				bundle.putString( BundleKey.PARTNER_ID.name(), profile.getPlatform() );
				bundle.putInt( BundleKey.NAO_FOR_STATS.name(), profile.getScreenMode() );
				bundle.putBoolean( BundleKey.TABLET_MODE.name(), profile.isTablet() );
				bundle.putString( BundleKey.PROFILE_STRING.name(), profile.getProfileData() );
				bundle.putString( BundleKey.BASE_DATA_DIR.name(), baseDataDir );
				bundle.putString( BundleKey.BASE_URL.name(), baseUrl );
				msg.setData( bundle );
			}

			// attached the messenger for a reply
			msg.replyTo = replyMessenger;
			serviceMessenger.send( msg );
		}
		catch( RemoteException e ) {
			// nothing to do
		}
	}

	@Override
	public void onServiceDisconnected( ComponentName name ) {

		try {
			Message msg = Message.obtain( null, 2 );
			serviceMessenger.send( msg );
		}
		catch( RemoteException e ) {
			e.printStackTrace();
		}
	}

}
