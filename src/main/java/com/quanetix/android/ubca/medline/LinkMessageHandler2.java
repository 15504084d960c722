package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;

/**
 * Handler for when you click a link 
 */
final class LinkMessageHandler2 implements Handler.Callback {

	private MedlineNavigatorView owner;
	private UBActivity activity;
	
	LinkMessageHandler2(MedlineNavigatorView view, UBActivity act) {
		owner = view;
		activity = act;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj must be a non-null String; any other payload throws before routing.
		String searchUrl = (String) msg.obj;
		// Routing order matters: native search and citation links first, then external http pages,
		// and everything else opens as a new page in this view.
		if (searchUrl.matches("searchdb://medline.*")
				|| searchUrl.startsWith("viewcit://")) {
			//We'll have to open something in the native view
			Message searchMsg = new Message();
			searchMsg.obj = searchUrl;
			owner.handler.sendMessage(searchMsg);
		} else if (searchUrl.startsWith("http://") && !searchUrl.contains("/capi/") && !searchUrl.contains("/pmidgv"))
		{
			//We'll have to open something in the native browser
			InAppBilling.launchWeb(searchUrl, activity);
		} else {
			owner.addPage(activity, searchUrl);
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

}
