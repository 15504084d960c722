package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.record.Journal;

final class JournalSaveHandler implements Handler.Callback
{
	private IndexAndRecActivity activity = null;
	
	JournalSaveHandler( IndexAndRecActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		// Same journal build as the open handler, but shown in place instead of in a new activity.
		Journal journal =
			new Journal
		    (
				msg.arg1,
				(ContentCategory)activity.indexPanel.getCategory(),
				(String)msg.obj,
				0L
		    );
		
		// Set this record (journal) on the screen
		activity.recordView.showRecord( journal );

		// Close the index panel over the journal; the list keeps its place rather than going home
		activity.indexPanel.setPanelOpen( false, true );

		return( false );
	}

}
