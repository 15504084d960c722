/*
 * On a click, closes the index panel of MedlineActivity when one exists and the device is not in
 * landscape. Otherwise the click does nothing.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class MedlineClickListener implements View.OnClickListener {

    private MedlineActivity activity;

    MedlineClickListener(MedlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.indexPanel != null && !UBActivity.isLandscape(this.activity))
            this.activity.indexPanel.setPanelOpen(false, true);
    }
}
