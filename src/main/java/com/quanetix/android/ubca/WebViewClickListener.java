package com.quanetix.android.ubca;

import android.view.View;
import android.webkit.WebView;

/**
 * An OnClickListener that shows an empty WebView.
 */
 final class WebViewClickListener implements View.OnClickListener {

    private TestActivity activity;

    // constructor
    WebViewClickListener(TestActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Replace the content view with an empty WebView.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {
        // A new WebView loads an empty URL and replaces the whole content view, so the old layout
        // is not kept.
        WebView wv = new WebView(activity);
        wv.loadUrl("");
        activity.setContentView(wv);
    }
}
