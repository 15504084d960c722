/*
 * Opens a journal in RecordActivity by building a Journal from msg.arg1, the activity's category
 * cast to ContentCategory, msg.obj as a String and 0L. A null obj still yields a journal, with a
 * null string, and a category that is not a ContentCategory throws ClassCastException.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.record.Journal;

final class JournalOpenHandler implements Handler.Callback
{
	private IndexActivity activity = null;
	
	JournalOpenHandler( IndexActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		Journal journal =
			new Journal
		    (
			msg.arg1,
			(ContentCategory)activity.category,
			(String)msg.obj,
			0L
		    );
		
		// Start journal record activity
		final Intent intent = new Intent();
		intent.setClass( activity, RecordActivity.class );
		intent.putExtra( ExtraKey.record.name(), journal );
		activity.startActivityForResult( intent, 0 );

		return( false );
	}
}
