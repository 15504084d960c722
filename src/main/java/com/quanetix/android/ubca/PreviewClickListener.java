/*
 * Handles the preview button. With an activation key and at least one web category it only
 * re-initializes MainActivity. Otherwise it shows a no-connection dialog when offline, or requests
 * a preview key over HTTP. The reply goes to KeyRequestCallback, which reads previewButton and
 * owner to restore the UI.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quanetix.android.ubca.adapter.CategoryAdapter;
import com.quanetix.android.ubca.adapter.CategoryListAdapter;
import com.quanetix.android.ubca.utility.HttpUtil;

/**
 * An OnClickListener for the preview button in MainActivity. Pressing this
 * button requests a preview key from the server.
 */
final class PreviewClickListener implements View.OnClickListener {

    final PreviewHandler owner;
    final Button previewButton;

    PreviewClickListener(PreviewHandler handler, Button button) {
        super();
        this.owner = handler;
        this.previewButton = button;
    }

    @Override
    public final void onClick(View v) {
        CategoryListAdapter categoryAdapter = new CategoryAdapter(
                this.owner.activity);
        // Either failing check, no key or zero web categories, leads to the key request path.
        if (!this.owner.settings.hasActivationKey()
                || categoryAdapter.getWebCategoryCount() <= 0) {

            if (UBActivity.getNetworkType(this.owner.activity) == -1) {
                Dialog dialog = UBActivity.buildNoConnectionDialog(
                        this.owner.activity, null, true);
                dialog.show();
            } else {
                Handler callbackHandler = new Handler(
                        new KeyRequestCallback(PreviewClickListener.this));
                // The button stays disabled and the progress layout visible until
                // KeyRequestCallback restores both, so no second request starts while one is
                // pending.
                this.previewButton.setEnabled(false);
                this.owner.progressLayout.setVisibility(View.VISIBLE);
                // The URL is the base URL with apis/jop and the ivid, order-source and sf query
                // parameters appended.
                String url = this.owner.settings.getBaseUrl(this.owner.activity)
                        + "apis/jop"
                        + "?ivid="
                        + UBActivity
                        .getInventoryId(this.owner.activity)
                        + "&order-source=app"
                        + "&sf=true";

                Log.i("jjj", "req preview key, url: " + url);
                // The reply arrives on callbackHandler, which is bound to the thread that ran
                // onClick.
                HttpUtil.runInBackground(this.owner.activity, url, callbackHandler);
            }
        } else {
            //
            // Already activated with content. Re-initialize MainActivity.
            //
            this.owner.activity.init();
        }
    }
}
