/*
 * Moves back one page by asking the control's page switcher for currentPage - 1, so page 2
 * requests page 1.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class PreviousPageClickListener implements View.OnClickListener
{
	private CatsPageControl control;

	PreviousPageClickListener(CatsPageControl control)
	{
		this.control = control;
	}

	public final void onClick(View v)
	{
		control.pageSwitcher.goToPage(control.currentPage - 1);
	}
}
