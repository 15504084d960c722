/*
 * Takes a title string from the message object, stores a viewcit link built from the pmid and that
 * title in the shared bundle, and posts the bundle to the navigation handler when one is
 * registered.
 */
package com.quanetix.android.ubca.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.view.BundleKey;

/** Sends a Medline citation link for a pmid once its title arrives. */
final class MedlineLinkHandler implements Handler.Callback {
	private RecordViewClient client;
	private Bundle bundle;
	private String pageId;

	MedlineLinkHandler(RecordViewClient endClient, Bundle endBundle,
			String pmid) {
		client = endClient;
		bundle = endBundle;
		pageId = pmid;
	}

	public final boolean handleMessage(Message msg) {
		String title = (String) msg.obj;
		bundle.putString(BundleKey.MEDLINE_LINK.name(), "viewcit://?id=" + pageId
				+ "&title=" + title);
		Message message;
		Handler h = (Handler) client.handlers.get(RecordMessage.navigation);
		if (h != null) {
			message = new Message();
			message.setData(bundle);
			h.sendMessage(message);
		}

		return false;
	}
}
