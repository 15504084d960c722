/*
 * Lets the tablet navigator dialog hand a chosen link back to a results view's handler, so the
 * link opens in that view's page stack.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

// Forwards links from the dialog to the given handler and closes the dialog.
final class GraphLinkCallback implements Handler.Callback
{
	private Dialog dialog;
	private Handler handler;

	GraphLinkCallback(Handler handler, Dialog dialog)
	{
		this.handler = handler;
		this.dialog  = dialog;
	}

	@Override
	public boolean handleMessage(Message message)
	{
		String link = (String)message.obj;
		Log.i("ub", "gr link " + link);
		if (link != null)
		{
			// A new Message is built because the incoming one is still being dispatched by the
			// dialog's handler, and Android refuses to send a message that is in use.
			message = new Message();
			message.obj = link;
			handler.sendMessage(message);
		}
		// The dialog is dismissed even when the link is null, so any message closes it.
		dialog.dismiss();
		return false;
	}
}
