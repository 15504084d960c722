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
			activity.recordView.showRecord( record );
			
			// Close the index panel over the record; the list keeps its place rather than going home
			activity.indexPanel.setPanelOpen( false, true );
		}
		
		return( false );
	}

}
