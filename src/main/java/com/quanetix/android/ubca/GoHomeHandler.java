/*
 * Ends the IndexActivity with RESULT_FIRST_USER and a go_home extra whose value is its own key
 * name, so the caller can spot a go-home request by that key; the message content is never read.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class GoHomeHandler implements Handler.Callback
{
	private IndexActivity activity;
	
	GoHomeHandler( IndexActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		final Intent intent = new Intent();
		intent.putExtra( ExtraKey.go_home.name(),
				ExtraKey.go_home.name() );
		activity.setResult( Activity.RESULT_FIRST_USER, intent );
		activity.finish();
		
		return( false );
	}

}
