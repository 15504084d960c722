package com.quanetix.android.ubca;

import android.view.View;
import android.widget.TextView;

/**
 * An OnFocusChangeListener that colors a TextView red while it has focus.
 */
 final class FocusColorListener implements View.OnFocusChangeListener {

    // constructor
    FocusColorListener(UBActivity act) {
        // a no-op constructor
    }

    // ///////////////////////////////////////////////////////////////////////
    // onFocusChange
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Change the foreground color of the TextView when it has focus.
     * 
     * @param v the view that got or lost focus
     * @param hasFocus true if the view has focus, false otherwise
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        // The cast fails for anything but a TextView, so attach this only to TextViews.
        TextView tv = (TextView) v;
        // Red while focused, black otherwise. Both colors are fully opaque ARGB.
        tv.setTextColor(hasFocus ? 0xffff0000 : 0xff000000);
    }
}
