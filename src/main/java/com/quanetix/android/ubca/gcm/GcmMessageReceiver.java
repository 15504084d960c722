package com.quanetix.android.ubca.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver of GCM messages.
 *
 */
final class GcmMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Assumes the intent has extras; getExtras() returns null when there are none, which would
		// throw here.
		String newMessage = intent.getExtras().getString("extramessage");
		Log.i("jjj", "receiver received message: " + newMessage);
	}

}
