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
		// Reads the message extra; it is null when the intent carries no extras.
		String newMessage = intent.getStringExtra("extramessage");
		Log.i("jjj", "receiver received message: " + newMessage);
	}

}
