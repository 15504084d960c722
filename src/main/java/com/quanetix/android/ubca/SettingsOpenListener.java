package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * An OnClickListener for launching the device's Settings activity.
 */
 final class SettingsOpenListener implements DialogInterface.OnClickListener {

    private Activity activity;
    private boolean finishOnClick;

    // constructor
    SettingsOpenListener(Activity act, boolean finc) {
        activity = act;
        finishOnClick = finc;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Handle click event. Open the Settings and optionally finish the Activity.
     * 
     * @param dialog the dialog clicked
     * @param whichButton the button clicked
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {

        // Request code 0 and the result are not used here. Settings opens even when this activity
        // then finishes.
        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);

        // if requested, also finish the activity
        if (finishOnClick) {
            // The activity finishes right after Settings is launched.
            activity.finish();
        }
    }
}
