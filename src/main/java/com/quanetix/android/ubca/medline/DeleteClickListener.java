/*
 * Click listener that deletes the checked saved items through the panel's adapter and then hides
 * the action bar.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;

final class DeleteClickListener implements View.OnClickListener {
	private FavoritesPanel owner;
	private UBActivity		activity;
	
	DeleteClickListener( FavoritesPanel owner, UBActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick( View arg0) {
		// Delete runs first, while the adapter is still in multiple choice mode; hidePanel
		// switches it back to single choice.
		owner.adapter.deleteChecked( activity, true);
		owner.hidePanel( activity);
	}
}
