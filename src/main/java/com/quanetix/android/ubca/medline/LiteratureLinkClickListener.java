/*
 * Opens the literature page from the About screen's second row. It builds the link from the URL
 * prefix and activation key, then passes it, with the search view's category and a new response
 * handler, to MedlineResultsView.openLinkOrDialog.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubca.UBActivity;

final class LiteratureLinkClickListener implements View.OnClickListener {
	
	private MedlineSearchView medlineView;
	private String urlPrefix;
	private String accessKey;
	private UBActivity activity;
	
	LiteratureLinkClickListener(MedlineSearchView medlineView, String urlPrefix,
			String accessKey, UBActivity activity) {
		this.medlineView = medlineView;
		this.urlPrefix = urlPrefix;
		this.accessKey = accessKey;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The activation key is appended to the query without encoding.
		String link = urlPrefix + "ucentral_medline?svar=a%7Cub&svar=c%7Cmedl_lm_an&akey=" + accessKey;
		Handler responseHandler = new Handler(new LiteratureLinkResponseCallback(this));
		MedlineResultsView.openLinkOrDialog(link, activity, medlineView.category, responseHandler);
	}
	
}
