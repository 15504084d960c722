/*
 * View click listener that hands its MainActivity to UBActivity.finishOrSync, whichever view was
 * clicked.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class MainClickListener implements View.OnClickListener {

    private MainActivity activity;

    MainClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UBActivity.finishOrSync(this.activity);
    }
}
