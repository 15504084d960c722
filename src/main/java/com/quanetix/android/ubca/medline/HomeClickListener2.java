/*
 * Forwards a Home button click by sending an empty message with what 0 to the search view's home
 * handler, but only when one was supplied.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

final class HomeClickListener2 implements View.OnClickListener {
	
	private MedlineSearchView medlineView;

	HomeClickListener2(MedlineSearchView medlineView) {
		this.medlineView = medlineView;
	}

	@Override
	public void onClick(View view) {
		if (medlineView.homeHandler != null) {
			medlineView.homeHandler.sendEmptyMessage(0);
		}
	}	
}
