/*
 * Relays a record message: the Record in the incoming message's obj is placed in a new Message and
 * sent to the controller's navigation handler.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

final class RecordMessageCallback implements Handler.Callback {

	private GraspStudyController owner = null;
	
	/**
	 * Constructor
	 */
	RecordMessageCallback(GraspStudyController container) {
		super();
		
		owner = container;
	}
	
    /**
     * Handle the record destination message
     */
	@Override
    public final boolean handleMessage(final Message message) {
        Record record = (Record)message.obj;

        // forward the record
        Message msg1 = new Message();
        msg1.obj = record;
        owner.navigationHandler.sendMessage(msg1);
        
        return false;
    }

}
