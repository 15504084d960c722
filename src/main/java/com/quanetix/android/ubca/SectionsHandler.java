/*
 * Shows the result of a sections or cross-links lookup carried in the message's data Bundle. A
 * SECTIONS_ARRAY string array takes precedence; only when it is absent is a CROSSLINKS_ARRAY
 * parcelable list read and shown, and a message with neither does nothing. msg.obj and the arg
 * fields are not read.
 */
package com.quanetix.android.ubca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.quanetix.android.ubca.view.BundleKey;

import java.util.ArrayList;

final class SectionsHandler implements Handler.Callback
{
	private IndexAndRecActivity activity;
	
	SectionsHandler( IndexAndRecActivity a_activity )
	{
		activity = a_activity;
	}

	public final boolean handleMessage( Message msg )
	{
		Bundle bundle = msg.getData();
		String[] sections =
			bundle.getStringArray
			(
				BundleKey.SECTIONS_ARRAY.name()
			);
		if( sections != null )
		{
			IndexAndRecActivity.showSections( activity, sections );
		}
		else
		{
			ArrayList<Parcelable>
				crosslinkObjects = bundle.getParcelableArrayList
				(
					BundleKey.CROSSLINKS_ARRAY.name()
				);
			
			if( crosslinkObjects != null )
			{
				IndexAndRecActivity.showCrossLinks
				(
					activity,
					crosslinkObjects
				);
			}
		}
		
		return( false );
	}
	
}
