/*
 * Opens RecordActivity for a result with the Record carried in a handler message's obj, and
 * ignores messages whose obj is null.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

final class RecordOpenHandler3 implements Handler.Callback {

	RecordOpenHandler3(IndexActivity a) {
		indexActivity = a;
	}

	private IndexActivity indexActivity; 

	@Override
    public final boolean handleMessage(Message msg) {
		Record record = (Record)msg.obj;
		if (record != null) {
        	final Intent recordIntent = new Intent();
        	recordIntent.setClass(indexActivity, RecordActivity.class);
        	recordIntent.putExtra(ExtraKey.record.name(), record);
            indexActivity.startActivityForResult(recordIntent, 0);
		}
	    // Returning false lets the Handler's own handleMessage run after this callback.
	    return false;
    }

}
