package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.view.View;

/**
 * The switcher argument is ignored.
 */
final class FocusHighlightListener implements View.OnFocusChangeListener {
	
	FocusHighlightListener(CatListPageSwitcher switcher) { ; }
	
	public final void onFocusChange(View v, boolean hasFocus) {
		
		// Highlight if we have focus, else undo the highlighting.
		v.setBackgroundColor(
			hasFocus ? Color.argb(255, 170, 51, 34) : Color.argb(0, 0, 0, 0)
		);
	}
}
