package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches main-screen events on msg.what: 1 finishes or syncs, 2 shows the preview screen, 3
 * shows the activation page, 4 starts a sync. Any other value reinitialises the main screen.
 */
final class MainMessageHandler implements Handler.Callback {

    private MainActivity activity;

    MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                UBActivity.finishOrSync(activity);
                break;
            case 2:
                activity.showPreview();
                break;
            case 3:
                MainActivity.showActivationDialog(activity, activity);
                break;
            case 4:
                // The two flags are passed to the sync screen exactly as given.
                UBActivity.startSyncActivity(activity, false, true);
                break;
            default:
                activity.init();
                break;
        }
        return false;
    }
}
