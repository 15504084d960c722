/*
 * Runs on the background thread started by SharePickerView. It fetches citation text for one
 * target label from the ecittext endpoint and posts the raw string to the handler, whose callback
 * receives it on the handler's thread.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.sync.ProgressReporter;
import com.quanetix.android.ubca.utility.HttpUtil;

/**
 * Fetches MEDLINE citation data to share through an intent
 */
final class ShareContentFetcher implements Runnable {
	
	private SharePickerView picker;
	private String target;
	private Handler handler;
	
	/**
	 * Constructor
	 */
	ShareContentFetcher(SharePickerView p, String t, Handler h) {
		this.picker = p;
		this.target = t;
		this.handler = h;
	}
	
	@Override
	public final void run() {
		// default to HTML for Gmail, Dropbox, Drive
		String defaultMode = "text";
		// Only these three labels get HTML; every other label, including the alternate mail label,
		// gets plain text.
		if (target.equals("Gmail") ||
			target.equals("Dropbox") ||
			target.equals("Drive")) {
			
			defaultMode = "html";
		}

		// The target label is lowercased and sent as the type parameter.
		String params = "ck=" + picker.sessionKey + "&pmid="
				+ picker.pmid + "&type="
				+ target.toLowerCase() + "&mode=" + defaultMode;
		String str = HttpUtil.readUrl((ProgressReporter) null, picker.category.getApiBaseUrl() + 
				"ecittext?" + params);
		
		Message msg = new Message();
		msg.obj = str;
		handler.sendMessage(msg);
	}
}
