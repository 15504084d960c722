/*
 * Opens a favorite: a Record in msg.obj goes as the record extra to RecordActivity, started for a
 * result with request code 0, and a null obj does nothing. Returning false lets the Handler go on
 * to its own handleMessage.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

final class FavoritesRecordHandler implements Handler.Callback
{
	private FavoritesActivity activity = null;
	
	FavoritesRecordHandler( FavoritesActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		Record record = (Record)msg.obj;
		if( record != null )
		{
			final Intent intent = new Intent();
			intent.setClass( activity, RecordActivity.class );
			intent.putExtra( ExtraKey.record.name(), record );
			activity.startActivityForResult( intent, 0 );
		}
		return( false );
	}

}
