/*
 * Finishes the whole hosting activity, not just one page, when the up row of a results page is
 * clicked.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
	private MedlineResultsView owner;

	CloseClickListener(MedlineResultsView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View button)
	{
		owner.activity.finish();
	}
}
