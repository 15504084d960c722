/*
 * Steps the owner's web view back one page, then refreshes the back button's enabled state and the
 * title bar.
 */
package com.quanetix.android.ubca.utility;

import android.view.View;

import com.quanetix.android.ubca.R;

final class BackButtonListener implements View.OnClickListener {
    private SignInWebView owner;
    
    BackButtonListener(SignInWebView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        this.owner.webView.goBack();
        this.owner.backButton.setEnabled(this.owner.webView.canGoBack());
        String title = this.owner.webView.getTitle();
        String url = this.owner.webView.getUrl();
        // An untitled page whose URL contains .svg shows the string resource title instead of a
        // blank one.
        if (((url != null) && ((title == null) || (title.length() == 0))) && url.contains(".svg")) {
            title = this.owner.webView.getContext().getString(R.string.grapherence);
        }
        this.owner.titleView.setText(title);
    }
}
