/*
 * Keeps only the activity and, on every click, passes it to the static
 * UBActivity.openPublisherSearch; the clicked view is not used.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;

/**
 * Opens the publisher search on click. The msv argument is not kept.
 */
final class PublisherSearchClickListener implements View.OnClickListener
{
	private UBActivity activity;
	
	PublisherSearchClickListener(MedlineSearchView msv, UBActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		UBActivity.openPublisherSearch(this.activity);
	}
}
