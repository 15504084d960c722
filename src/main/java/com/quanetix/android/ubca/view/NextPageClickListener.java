/*
 * Moves forward one page by asking the control's page switcher for currentPage + 1, so page 2
 * requests page 3.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener
{
	private CatsPageControl control;

	NextPageClickListener(CatsPageControl control)
	{
		this.control = control;
	}

	public final void onClick(View v)
	{
		control.pageSwitcher.goToPage(control.currentPage + 1);
	}
}
