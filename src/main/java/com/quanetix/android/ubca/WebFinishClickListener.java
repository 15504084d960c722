package com.quanetix.android.ubca;

import android.view.View;

/**
 * An OnClickListener for finishing the current WebActivity.
 */
 final class WebFinishClickListener implements View.OnClickListener {

    private WebActivity activity;

    // constructor
    WebFinishClickListener(WebActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to click event by finishing the activity.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {
        // No result is set here, so the caller gets the default result.
        activity.finish();
    }
}
