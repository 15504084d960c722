/*
 * Opens a record screen from a handler message whose obj is a page id string; that string and the
 * index activity's category build an IndexRecord, which is passed to RecordActivity started for a
 * result.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.PageId;

final class IndexRecordOpenHandler implements Handler.Callback {

	IndexRecordOpenHandler(IndexActivity a) {
		indexActivity = a;
	}

	private IndexActivity indexActivity; 

	@Override
    public final boolean handleMessage(Message msg) {
		String letterString = (String)msg.obj;
		// A message with no string is ignored, so no screen starts.
		if (letterString != null) {
			// The cast expects the activity's category to be a ContentCategory; any other type
			// throws ClassCastException here.
			IndexRecord record = new IndexRecord(new PageId(letterString), (ContentCategory)indexActivity.category);
        	final Intent recordIntent = new Intent();
        	recordIntent.setClass(indexActivity, RecordActivity.class);
        	recordIntent.putExtra(ExtraKey.record.name(), record);
            indexActivity.startActivityForResult(recordIntent, 0);
		}
	    return false;
    }

}
