/*
 * Ignores its listener and every message; returning false leaves each message to the Handler's own
 * handleMessage.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

final class SupportLinkResponseCallback implements Handler.Callback {

	SupportLinkResponseCallback(SupportLinkClickListener listener) {}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
}
