/*
 * Turns a handler message into the activity's result: the deck id carried in arg1 is put in an
 * intent extra and set with RESULT_FIRST_USER.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class DeckResultHandler implements Handler.Callback {

	DeckResultHandler(GraspStudyActivity a) {
		activity = a;
	}

	private GraspStudyActivity activity;

	@Override
    public final boolean handleMessage(Message msg) {
		Intent retIntent = new Intent();
		retIntent.putExtra(ExtraKey.deck_id.name(), msg.arg1);
		activity.setResult(Activity.RESULT_FIRST_USER, retIntent);
	    // Returning false lets the Handler's own handleMessage run after this callback.
	    return false;
    }

}
