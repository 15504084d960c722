package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;

final class LinkMessageHandler implements Handler.Callback {
	private MedlineNavigatorView linkHandler;
	private UBActivity activity;
	private Handler handler;
	
	LinkMessageHandler(MedlineNavigatorView linkHandler, UBActivity activity, Handler handler) {
		super();
		this.linkHandler = linkHandler;
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		String url = (String) msg.obj;
		if (url != null) {
			Log.i("ub", "HANDLE THIS::" + url);
			if (url.startsWith("viewdb://grapherence")) {
				linkHandler.addPage(activity, url);
			} else {
				Message urlMsg = new Message();
				urlMsg.obj = url;
				handler.sendMessage(urlMsg);
			}
		}
		
		// Returning false lets the Handler that owns this callback run its own handleMessage as
		// well.
		return false;
	}
}
