/*
 * Finishes this activity with RESULT_FIRST_USER and a go_home extra whose value is its own key
 * name, for the caller's result handling to read.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class HomeButtonListener implements View.OnClickListener {

    private IndexAndRecActivity activity;

    HomeButtonListener(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        i.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
        activity.setResult(Activity.RESULT_FIRST_USER, i);
        activity.finish();
    }
}
