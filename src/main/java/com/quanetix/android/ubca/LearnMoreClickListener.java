package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class LearnMoreClickListener implements DialogInterface.OnClickListener {

    private MedlineWelcomeCallback parent;

    LearnMoreClickListener(MedlineWelcomeCallback parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Tablets use indexPanel and phones use searchView. The one not used on a device type
        // may not be set.
        if (this.parent.activity.isTabletFlag())
            this.parent.activity.indexPanel.resetMedlineView();
        else
            this.parent.activity.searchView.openAbout();
        dialog.dismiss();
    }
}
