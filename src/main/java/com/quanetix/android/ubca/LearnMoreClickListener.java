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
        // Tablets use medlinePanel and phones use medlineView. The one not used on a device type
        // may not be set.
        if (this.parent.activity.isTablet())
            this.parent.activity.medlinePanel.showLearnMore();
        else
            this.parent.activity.medlineView.showLearnMore();
        dialog.dismiss();
    }
}
