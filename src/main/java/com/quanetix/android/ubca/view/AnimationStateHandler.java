/*
 * Handler callback that turns the drawer's content on or off from a message. arg1 1 disables every
 * child, and any other value enables them and marks the drawer READY.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;

final class AnimationStateHandler implements Handler.Callback {
	private IndexPanel drawer;

	AnimationStateHandler(IndexPanel drawer) {
		this.drawer = drawer;
	}

	public final boolean handleMessage(Message message) {
		if (message.arg1 == 1) {
			Log.i("ub", "disabling indexView");
			UBActivity.setChildrenEnabled(drawer.content, false,
					true);
		} else {
			Log.i("ub", "enabling indexView");
			UBActivity.setChildrenEnabled(drawer.content, true,
					true);
			drawer.state = AnimationState.READY;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
