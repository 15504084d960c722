/*
 * On click, finishes the activity with result code RESULT_FIRST_USER and an intent carrying a
 * sync_start extra, for the caller's onActivityResult to handle.
 */
package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.UBActivity;

/**Finishes the activity with a result that asks for a sync to start.*/
final class SyncStartClickListener implements View.OnClickListener {

    private UBActivity activity;

    SyncStartClickListener(@SuppressWarnings("unused") IndexNodeView container,
            UBActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        
        Intent intent = new Intent();
        // Both the key and the value are the string ExtraKey.sync_start.name().
        intent.putExtra(ExtraKey.sync_start.name(), ExtraKey.sync_start.name());
        activity.setResult(Activity.RESULT_FIRST_USER, intent);
        activity.finish();
    }
}
