/*
 * Opens the video walkthrough page. On click it builds a link from the URL prefix and activation
 * key and hands it to InAppBilling.launchWeb, unlike the other About links, which go through
 * openLinkOrDialog.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;

final class VideoLinkClickListener implements View.OnClickListener {
	
	private String urlPrefix;
	private String accessKey;
	private UBActivity activity;
	
	VideoLinkClickListener(MedlineSearchView medlineView, String urlPrefix,
			String accessKey, UBActivity activity) {
		this.urlPrefix = urlPrefix;
		this.accessKey = accessKey;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String link = urlPrefix + "medline_walkthrough_an?svar=a%7Cub&svar=c%7Cmedl_vid_an&akey=" + accessKey;
		InAppBilling.launchWeb(link, activity);
	}
	
}
