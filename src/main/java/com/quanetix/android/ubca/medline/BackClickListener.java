/*
 * Forwards a click on a page's back button to the owning results view, which steps its flipper
 * back one page.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

/**
 * Button click listeners in medline pages
 */
final class BackClickListener implements View.OnClickListener
{
	private MedlineResultsView owner;

	BackClickListener(MedlineResultsView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View button)
	{
		owner.goBack();
	}
}
