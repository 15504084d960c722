/*
 * Toggles the shown index record in or out of the favorites list when the favorite button is
 * clicked. It swaps the button background to match and reports the change, with the record title,
 * to the navigation handler. The result of saveRecord decides the branch, as it does in
 * RecordUpdateCallback when choosing the on or off look.
 */
package com.quanetix.android.ubca.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.record.IndexRecord;

final class FavoriteClickListener implements View.OnClickListener
    {
    private RecordUpdateCallback callback;
    private IndexRecord rec;
    private Context rootContext;

    FavoriteClickListener(RecordUpdateCallback callback, IndexRecord rec, Context rc)
        {
        this.callback = callback;
        this.rec = rec;
        rootContext = rc;
        }

    @Override
    public final void onClick(View view)
        {
        Bundle b;
        // A false result adds the record and shows the on background; true removes it and shows
        // the off background.
        boolean saved = callback.owner.favorites.saveRecord(rec);
        Message msg;
        if (!saved)
            {
            callback.owner.favorites.addRecord(rec);
            b = new Bundle();
            b.putString(BundleKey.FAVORITE_ADDED.name(), rec.getTitle(rootContext));
            // Tablet layouts use their own drawable set, chosen by isTabletFlag.
            view.setBackgroundResource(callback.owner.activity.isTabletFlag() ? R.drawable.btn_states_favorite_tab_on : R.drawable.btn_states_favorite_on);
            }
        else
            {
            callback.owner.favorites.removeRecord(rec);
            b = new Bundle();
            b.putString(BundleKey.FAVORITE_REMOVED.name(), rec.getTitle(rootContext));
            view.setBackgroundResource(callback.owner.activity.isTabletFlag() ? R.drawable.btn_states_favorite_tab_off : R.drawable.btn_states_favorite_off);
            }
        msg = new Message();
        msg.setData(b);
        // The bundle holds only one of FAVORITE_ADDED or FAVORITE_REMOVED, so the receiver can
        // tell the direction from the key.
        callback.owner.navigationHandler.sendMessage(msg);
        }
    }
