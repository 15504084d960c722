/*
 * Ends MedlineActivity with RESULT_FIRST_USER and an intent carrying a go_home extra, which marks
 * this finish apart from the activity's other results.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MedlineGoHomeCallback implements Handler.Callback {

    private MedlineActivity activity;

    MedlineGoHomeCallback(MedlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Intent intent = new Intent();
        // The extra's value is the same string as its key.
        intent.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
        this.activity.setResult(Activity.RESULT_FIRST_USER, intent);
        this.activity.finish();
        return false;
    }
}
