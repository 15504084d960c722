/*
 * Shows a welcome dialog on any message, after letting the activity prepare for it. The OK button
 * only dismisses the dialog. The learn-more button goes to LearnMoreClickListener, which reaches
 * the activity through this object's package-visible field.
 */
package com.quanetix.android.ubca;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class MedlineWelcomeCallback implements Handler.Callback {

    final MedlineActivity activity;

    MedlineWelcomeCallback(MedlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        this.activity.prepareWelcomeDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.medl_welcome);
        builder.setMessage(R.string.medline_descriptive_text);
        builder.setNeutralButton("OK", new DismissClickListener(
                MedlineWelcomeCallback.this));
        builder.setPositiveButton(R.string.learn_more, new LearnMoreClickListener(
                MedlineWelcomeCallback.this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return false;
    }

}
