/*
 * Moves the checked page indicator to a new page and records that page on the shared
 * CatsPageControl. Nothing happens unless currentPage indexes an existing indicator.
 */
package com.quanetix.android.ubca.view;

import android.widget.CheckBox;

public class PageSelector
	{
		final CatsPageControl control;

		PageSelector(CatsPageControl control)
		{
			this.control = control;
		}

		/** Use this method to select a new page. */
		public void setPage(int newPageIndex)
		{
			if(control.pageIndicators.size() > control.currentPage)
			{
				CheckBox cb = (CheckBox) control.pageIndicators.get(control.currentPage);
				cb.setChecked(false);

				cb = (CheckBox) control.pageIndicators.get(newPageIndex);
				cb.setChecked(true);

				// currentPage is set before update(), so the refresh sees the new page.
				control.currentPage = newPageIndex;
				control.update();
			}
		}

	}
