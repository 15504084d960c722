/*
 * Moves the record view one step forward in its history when the forward button is tapped.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class ForwardButtonListener implements View.OnClickListener {

    private IndexAndRecActivity activity;

    ForwardButtonListener(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.recordView.goForward();
    }
}
