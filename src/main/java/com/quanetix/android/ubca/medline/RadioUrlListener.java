/*
 * Loads the url matching the checked radio button into the owner's web view, using the button id
 * directly as the array index.
 */
package com.quanetix.android.ubca.medline;

import android.widget.RadioGroup;

final class RadioUrlListener implements RadioGroup.OnCheckedChangeListener {
	private ArticleJsonHandler owner;
	private String[] urls;
	
	RadioUrlListener(ArticleJsonHandler owner, String[] urls) {
		super();
		this.owner = owner;
		this.urls = urls;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup rg, int checkedId) {
		// -1 means the selection was cleared; ids at or beyond the array length are ignored.
		if (checkedId != -1 && checkedId < urls.length) {
			String url = urls[checkedId];
			owner.owner.webView.loadUrl(url);
			rg.setSelected(true);
		}
	}
}
