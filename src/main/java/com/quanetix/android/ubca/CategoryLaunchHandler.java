/*
 * Takes a Category from msg.obj and starts a screen for it with request code 0, but only for
 * content-based categories. A MedlineCategory opens MedlineActivity and any other category opens
 * IndexAndRecActivity, with the category passed under the category extra key.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.MedlineCategory;

final class CategoryLaunchHandler implements Handler.Callback {

    private MainActivity activity;

    CategoryLaunchHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Category categoryFromIndex = (Category) msg.obj;
        // A null msg.obj, or a category that is not content-based, is ignored.
        if (categoryFromIndex != null) {
            if (categoryFromIndex.isContentBased()) {
                Intent i = new Intent();
                if (categoryFromIndex instanceof MedlineCategory) {
                    i.setClass(activity, MedlineActivity.class);
                } else {
                    i.setClass(activity, IndexAndRecActivity.class);
                }
                i.putExtra(ExtraKey.category.name(), categoryFromIndex);
                activity.startActivityForResult(i, 0);
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
