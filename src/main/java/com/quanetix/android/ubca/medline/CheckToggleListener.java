/*
 * Flips one saved-items row between checked and unchecked when its icon is clicked; the row's item
 * index is fixed when the listener is created.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

/**
 * Handler for selecting items in the list
 */
final class CheckToggleListener implements View.OnClickListener {

	private SavedItemsAdapter owner;
	private int position;
	
	CheckToggleListener(SavedItemsAdapter adapter, int pos) {
		position = pos;
		owner = adapter;
	}
		
	@Override
	public void onClick(View view) {
		owner.setItemChecked(position, !owner.isItemChecked(position));
	}

}
