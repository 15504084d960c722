/*
 * Ends RecordActivity with RESULT_FIRST_USER and an intent carrying the category of the record now
 * shown, for the caller's onActivityResult.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class RecordDoneClickListener implements View.OnClickListener {

    private RecordActivity activity;

    RecordDoneClickListener(RecordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();

        intent.putExtra(ExtraKey.category.name(),
                this.activity.recordView.getCurrentRecord().getCategory(this.activity));
        this.activity.setResult(Activity.RESULT_FIRST_USER, intent);
        this.activity.finish();
    }
}
