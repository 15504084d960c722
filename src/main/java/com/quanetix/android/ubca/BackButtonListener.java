/*
 * Handles the back button: the record view steps back through its history when it can; otherwise
 * the activity finishes only if enableTopBack is set, so with that flag off the tap does nothing.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {

    private IndexAndRecActivity activity;

    BackButtonListener(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.recordView == null || !activity.recordView.canGoBack()) {
            if (activity.enableTopBack) {
                activity.finish();
            }
        }  else {
            activity.recordView.goBack();
        }
    }
}
