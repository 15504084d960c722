/*
 * Click listener that ends the activity with RESULT_FIRST_USER and an intent extra whose key and
 * value are both the sync_start name. The result goes back to the activity that started this one
 * for a result.
 */
package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.UBActivity;

final class SyncClickListener implements View.OnClickListener {
	private UBActivity activity;

	SyncClickListener(IndexView indexView, UBActivity activity) {
		this.activity = activity;
	}

	// this method is executed when user clicks on sync button

	public final void onClick(View view) {
		Intent mIntent = new Intent();
		mIntent.putExtra(ExtraKey.sync_start.name(), ExtraKey.sync_start.name());
		activity.setResult(Activity.RESULT_FIRST_USER, mIntent);
		activity.finish();
	}
}
