package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

final class RecordSaveHandler implements Handler.Callback
{
	private IndexAndRecActivity activity = null;
	
	RecordSaveHandler( IndexAndRecActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		Record record = (Record)msg.obj;
		
		if( record != null )
		{
			// Set this record  on the screen
			activity.refreshNeeded = true;
			activity.recordView.setRecord( record );
			
			// Rebuild the index list and do not allow it to default to home screen
			activity.listView.rebuildList( false, true );
		}
		
		return( false );
	}

}
