/*
 * Marks the search forms of MedlineActivity as ready. If the activity holds a pending savable, it
 * forwards that savable to the activity's result handler, tagged by type in arg1.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.medline.SavableType;

final class MedlineMessageCallback implements Handler.Callback {

    private MedlineActivity activity;

    MedlineMessageCallback(MedlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // This message comes once the search forms have loaded.
        this.activity.formsReady = true;
        if (this.activity.savable != null) {
            Message message = new Message();
            message.obj = this.activity.savable;

            // Search savables are sent with arg1 2 and citations with arg1 4. Any other type
            // leaves arg1 at its default of 0, which the result handler treats as neither.
            if (this.activity.savable.getType() == SavableType.search)
                message.arg1 = 2;
            else if (this.activity.savable.getType() == SavableType.citation)
                message.arg1 = 4;

            this.activity.resultHandler.sendMessage(message);
        }
        return false;
    }

}
