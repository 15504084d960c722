package com.quanetix.android.ubca;

import android.view.View;

/**
 * An OnClickListener for the login button in MainActivity. Pressing this
 * button starts the sync activity for an existing user.
 */
final class LoginClickListener implements View.OnClickListener {

    private PreviewHandler owner;

    LoginClickListener(PreviewHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Opens the sync activity with the opposite flags to the preview path, which passes (true,
        // false).
        UBActivity.startSyncActivity(this.owner.activity, false, true);
    }
}
