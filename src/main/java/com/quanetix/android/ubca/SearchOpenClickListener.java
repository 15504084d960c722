/*
 * On click, starts the search screen from the index activity for a result, so the search's result
 * comes back to the index activity.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.view.View;

final class SearchOpenClickListener implements View.OnClickListener {

	SearchOpenClickListener(IndexActivity a) {
		indexActivity = a;
	}

	private IndexActivity indexActivity; 

	@Override
	public final void onClick(View v) {
        final Intent searchIntent = new Intent();
        searchIntent.setClass(indexActivity, SearchActivity.class);
        indexActivity.startActivityForResult(searchIntent, 0);
	}

}
