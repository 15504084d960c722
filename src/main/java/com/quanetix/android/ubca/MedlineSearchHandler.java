/*
 * Opens a MEDLINE search from the main screen. A non-null MedlineDBSavable in msg.obj goes to
 * MedlineActivity under search_data, together with a new MedlineCategory, using request code 0; a
 * null obj is ignored.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.MedlineDBSavable;

final class MedlineSearchHandler implements Handler.Callback {

    private MainActivity activity;

    MedlineSearchHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        MedlineDBSavable saveData = (MedlineDBSavable) msg.obj;
        if (saveData != null) {
            Intent i = new Intent();
            i.setClass(activity, MedlineActivity.class);
            MedlineCategory cat = new MedlineCategory(activity);
            i.putExtra(ExtraKey.category.name(), cat);
            i.putExtra(ExtraKey.search_data.name(), saveData);
            activity.startActivityForResult(i, 0);
        }
        return false;
    }
}
