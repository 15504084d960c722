/*
 * Opens the feedback page from the About screen. On click it builds a link from the URL prefix and
 * activation key, then passes it, with the search view's category and a new response handler, to
 * MedlineResultsView.openLinkOrDialog.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubca.UBActivity;

final class FeedbackLinkClickListener implements View.OnClickListener {
	
	private MedlineSearchView medlineView;
	private String urlPrefix;
	private String accessKey;
	private UBActivity activity;

	FeedbackLinkClickListener(MedlineSearchView medlineView, String urlPrefix,
			String accessKey, UBActivity activity) {
		this.medlineView = medlineView;
		this.urlPrefix = urlPrefix;
		this.accessKey = accessKey;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// %7C is the URL-encoded pipe character, so each svar value is a pipe-separated pair.
		String feedbackLink = urlPrefix + "feedback_medl?svar=a%7Cub&svar=c%7Cmedl_fb_an&akey=" + accessKey;
		Handler responseHandler = new Handler(new FeedbackLinkResponseCallback(this));
		MedlineResultsView.openLinkOrDialog(feedbackLink, activity, medlineView.category, responseHandler);
	}
	
}
