/*
 * Opens the Medline screen for a handler message carrying a saved Medline search: a fresh
 * MedlineCategory and the search object go in as extras, and MedlineActivity starts for a result.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.MedlineDBSavable;

final class MedlineOpenHandler2 implements Handler.Callback {

	MedlineOpenHandler2(IndexActivity a) {
		indexActivity = a;
	}

	private IndexActivity indexActivity; 

	@Override
    public final boolean handleMessage(Message msg) {
		// obj must be a MedlineDBSavable or null; any other type throws ClassCastException.
		MedlineDBSavable savable = (MedlineDBSavable)msg.obj;
		// A null obj means there is nothing to open, so the message is ignored.
		if (savable != null) {
        	final Intent recordIntent = new Intent();
        	recordIntent.setClass(indexActivity, MedlineActivity.class);
        	final MedlineCategory category = new MedlineCategory(indexActivity);
        	recordIntent.putExtra(ExtraKey.category.name(), category);
        	recordIntent.putExtra(ExtraKey.search_data.name(), savable);
            indexActivity.startActivityForResult(recordIntent, 0);
		}
	    return false;
    }

}
