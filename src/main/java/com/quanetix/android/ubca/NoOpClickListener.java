package com.quanetix.android.ubca;

import android.view.View;

/**
 * A placeholder click listener.
 */
 final class NoOpClickListener implements View.OnClickListener {

    // constructor
    NoOpClickListener(TestActivity act) {
        // a no-op constructor
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * A placeholder click handler.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {
        // placeholder only
    }
}
