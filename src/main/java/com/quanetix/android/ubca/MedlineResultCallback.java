/*
 * Applies a result message to MedlineActivity. arg1 selects the work: 2 loads search data into the
 * index panel on tablets or into the search view on phones, and 3 refreshes result pages on
 * tablets. With 4, phones finish the activity after the savable is shown.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.SearchData;

final class MedlineResultCallback implements Handler.Callback {

    private MedlineActivity activity;

    MedlineResultCallback(MedlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // With no network (type -1) only the no-connection dialog appears and the message is
        // otherwise dropped.
        if (UBActivity.getNetworkType(this.activity) == -1) {
            this.activity.showDialog(DialogId.no_connection.ordinal());
        } else {
            // The refresh runs even when obj is null.
            if (msg.arg1 == 3
                    && this.activity.isTabletFlag()) {
                this.activity.resultsView.refreshPages();
            }

            // obj must be a MedlineDBSavable or null; with arg1 2 it must also be SearchData, or
            // the cast below throws.
            MedlineDBSavable savable = (MedlineDBSavable) msg.obj;

            if (savable != null) {
                if (msg.arg1 == 2) {
                    if (this.activity.isTabletFlag()) {
                        this.activity.indexPanel.setSearchData((SearchData) savable);
                    } else {
                        this.activity.searchView.applySearch((SearchData) savable);
                    }
                }

                MedlineActivity.showSavable(MedlineResultCallback.this.activity, savable);

                if (!this.activity.isTabletFlag()
                        && msg.arg1 == 4) {
                    this.activity.finish();
                }
            }
        }
        return false;
    }

}
