/*
 * Click listener that calls FavoritesPanel.hidePanel with the stored activity. That fades out the
 * action bar only if it is visible.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;

final class CloseClickListener3 implements View.OnClickListener {
	private FavoritesPanel owner;
	private UBActivity		activity;
	
	CloseClickListener3( FavoritesPanel owner, UBActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick( View arg0) {
		owner.hidePanel( activity);
	}
}
