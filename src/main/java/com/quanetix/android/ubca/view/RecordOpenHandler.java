package com.quanetix.android.ubca.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.IndexAndRecActivity;
import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.Record;

/**
 * Handler that launches an IndexAndRecActivity when a link from this content
 * page is clicked.
 */
final class RecordOpenHandler implements Handler.Callback
{

	// The Activity to be used as the parent when launching the
	// IndexAndRecActivity.
	private UBActivity activity;

	/**
	 * The ContentPageHelper argument is ignored.
	 */
	RecordOpenHandler(ContentPageHelper cp, UBActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Event handler for clicking on a record link. Launches an
	 * IndexAndRecActivity using the record that was clicked.
	 * 
	 * @param msg
	 *          the Message object containing a reference to the clicked record
	 * 
	 * @return always false
	 */
	public final boolean handleMessage(Message msg)
	{
		// The cast throws ClassCastException if msg.obj is not a Record; a null obj is ignored.
		Record record = (Record) msg.obj;
		if(record != null)
		{

			// The record is marked viewed before the activity starts, so the flag is already set
			// when the record is passed in the Intent.
			if(record instanceof IndexRecord)
			{
				((IndexRecord) record).markViewed(true);
			}

			Intent recordIntent = new Intent();
			recordIntent.setClass(activity, IndexAndRecActivity.class);
			recordIntent.putExtra(ExtraKey.record.name(), record);
			// Request code 0 is used, so results from this launch come back to the activity under
			// 0.
			activity.startActivityForResult(recordIntent, 0);

		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}

}
