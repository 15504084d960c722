/*
 * Sets the switcher's selected index to the touched row when its item is a content-based Category.
 * The touch is never consumed, so normal row handling still runs.
 */
package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

import com.quanetix.android.ubca.category.Category;

final class CategoryTouchListener implements View.OnTouchListener {
	
	private CatListPageSwitcher switcher;
	private int position;

	CategoryTouchListener(CatListPageSwitcher switcher, int position) {
		this.switcher = switcher;
		this.position = position;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Only select items that are content based
		Object obj = switcher.adapter.getItem(position);
		// Any other item, including a non-Category, leaves selectedIndex unchanged.
		if (obj instanceof Category && ((Category) obj).isContentBased()) {
			switcher.selectedIndex = position;
		}
		// Don't consume the touch.
		return false;
	}
}
