/*
 * On click, sets the given layout to GONE, which hides it and takes it out of layout; the owner
 * argument is not stored.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.widget.RelativeLayout;

final class HideLayoutClickListener implements View.OnClickListener {
    
    private RelativeLayout layout;

    HideLayoutClickListener(@SuppressWarnings("unused") EasterEggClickListener owner,
            RelativeLayout layout) {
        this.layout = layout;
    }
    
    public final void onClick(View v) {
        layout.setVisibility(View.GONE);
    }
}
