/*
 * Opens MedlineActivity for a result when msg.obj holds a MedlineDBSavable, passing it as the
 * search_data extra; null data is ignored.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.MedlineDBSavable;

final class MedlineOpenHandler implements Handler.Callback
{
	private IndexAndRecActivity activity = null;
	
	MedlineOpenHandler( IndexAndRecActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		MedlineDBSavable data = (MedlineDBSavable)msg.obj;
		if( data != null )
		{
			// Start medline activity
			final Intent intent = new Intent();
			intent.setClass( activity, MedlineActivity.class );
			// A new MedlineCategory is built from the activity for every message and sent as the
			// category extra, so the index panel's current category plays no part.
			MedlineCategory category = new MedlineCategory( activity );
			intent.putExtra( ExtraKey.category.name(), category );
			intent.putExtra( ExtraKey.search_data.name(), data );
			activity.startActivityForResult( intent, 0 );
		}
		
		return( false );
	}

}
