/*
 * Applies the chosen sort to the favorites adapter and closes the dialog. Position 1 sorts by
 * title; 0 and any other position sort by date, matching SortOptionAdapter's labels.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class SortItemClickListener implements AdapterView.OnItemClickListener {
	private SortClickListener owner;
	private Dialog dialog;
	
	SortItemClickListener( SortClickListener owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	final public void onItemClick( AdapterView listView, View view, int which, long id) {
		switch ( which) {
		case 1:
			owner.owner.adapter.sortByTitle( owner.activity);
			break;
			
		case 0:
		default:
			owner.owner.adapter.sortByDate( owner.activity);
			break;
		}
		// Dismisses after sorting, whichever branch ran.
		dialog.dismiss();
	}
}
