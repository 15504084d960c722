/*
 * Scrolls the favorites panel back to its top when the favorites radio button is clicked. The
 * banner must already exist, which SearchFormLoadCallback ensures before layoutViews attaches this
 * listener.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

final class ShowFavoritesClickListener implements View.OnClickListener {

	private MedlineSearchView medlineView;

	ShowFavoritesClickListener(MedlineSearchView medlineView) {
		this.medlineView = medlineView;
	}

	@Override
	public void onClick(View view) {
		medlineView.banner.scrollToTop();
	}
	
}
