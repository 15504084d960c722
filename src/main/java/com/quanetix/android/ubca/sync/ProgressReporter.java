/*
 * Keeps the latest sync progress state and forwards each change as a Message to a client
 * Messenger. The what value names the update: 2 failure, 3 text, 4 percent, 5 step, 6 step count,
 * 7 progress. If a send fails or no messenger is set, the messenger is dropped but the state is
 * kept, so setMessenger can replay percent, step count, text and progress to a client that
 * attaches later. Cancellation is a flag that sync loops poll.
 */
package com.quanetix.android.ubca.sync;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Used by SyncService to report progress and completion status
 * through a client Messenger.
 */
public final class ProgressReporter {

	private boolean		cancelRequested	= false;

	private Messenger	messenger		= null;
	private int			percent			= 1;
	private int			stepCount		= 0;
	private int			progressCurrent	= 0;
	private int			progressTotal	= 1;
	private String		text			= null;

	/**
	 * Drops the messenger on any send failure, so each later send quietly does nothing until
	 * setMessenger attaches a new one.
	 */
	private void sendMessage( Message m ) {

		try {
			messenger.send( m );
		}
		catch( NullPointerException n ) {
			messenger = null;
		}
		catch( RemoteException e ) {
			messenger = null;
		}
	}

	public void incrementStep() {

		stepCount++;
		Message m = Message.obtain( null, 5, 0, 0 );
		try {
			messenger.send( m );
		}
		catch( NullPointerException e ) {
			messenger = null;
		}
		catch( RemoteException e ) {
			messenger = null;
		}
	}

	public boolean isCancelRequested() {

		return cancelRequested;
	}

	public void requestCancel() {

		cancelRequested = true;
	}

	public void setFailure( SyncFailureCode code ) {

		// A plain clear after a cancel is reported as set_request_cancel; arg1 of 0, which is
		// none, means success.
		if( cancelRequested && code == null ) {
			code = SyncFailureCode.set_request_cancel;
		}

		Message m = Message.obtain( null, 2, code == null ? 0 : code.ordinal(), 0 );
		try {
			messenger.send( m );
		}
		catch( NullPointerException e ) {
			messenger = null;
		}
		catch( RemoteException e ) {
			messenger = null;
		}
	}

	public void setText( String s ) {

		text = s;
		Message m = Message.obtain( null, 3, 0, 0 );
		Bundle b = new Bundle();
		b.putString( BundleKey.SYNC_DISPLAY_TEXT.name(), s );
		m.setData( b );
		try {
			messenger.send( m );
		}
		catch( NullPointerException e ) {
			messenger = null;
		}
		catch( RemoteException e ) {
			messenger = null;
		}
	}

	public void clearFailure() {

		setFailure( null );
	}

	public void setProgress( int num, int tot ) {

		progressCurrent = num;
		progressTotal = tot;
		// arg1 carries num and arg2 carries tot.
		Message m = Message.obtain( null, 7, num, tot );
		try {
			messenger.send( m );
		}
		catch( NullPointerException e ) {
			messenger = null;
		}
		catch( RemoteException e ) {
			messenger = null;
		}
	}

	public void setPercent( int num ) {

		percent = num;
		Message m = Message.obtain( null, 4, num, 0 );
		try {
			messenger.send( m );
		}
		catch( NullPointerException e ) {
			messenger = null;
		}
		catch( RemoteException e ) {
			messenger = null;
		}
	}

	public void setMessenger( Messenger m ) {

		messenger = m;

		// send any parameters we have saved up so far
		sendMessage( Message.obtain( null, 4, percent, 0 ) );

		Message m2 = Message.obtain( null, 6, stepCount, 0 );
		try {
			messenger.send( m2 );
		}
		catch( NullPointerException e ) {
			messenger = null;
		}
		catch( RemoteException e ) {
			messenger = null;
		}

		// Null text is replaced with an empty string, so a newly attached client always receives a
		// text message.
		if( text == null ) {
			text = "";
		}
		setText( text );

		int n = progressCurrent;
		int t = progressTotal;
		progressCurrent = n;
		progressTotal = t;
		sendMessage( Message.obtain( null, 7, n, t ) );
	}
}
