package com.quanetix.android.ubca.view;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;

final class FinishClickListener2 implements View.OnClickListener {
	private UBActivity activity;

	FinishClickListener2(IndexView indexView, UBActivity activity) {
		this.activity = activity;
	}

	// this method is executed when user clicks on back button in tablet mode

	public final void onClick(View view) {
		// Closes the activity without setting a result, unlike the sync button.
		activity.finish();
	}
}
