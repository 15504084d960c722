package com.quanetix.android.ubca;

import android.content.DialogInterface;

import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.MedlineDatabase;
import com.quanetix.android.ubca.record.FavoriteRecords;
import com.quanetix.android.ubca.record.Record;

/**
 * An OnClickListener to remove a favorite from the database.
 */
 final class FavoriteRemoveConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Only one of record or savable is acted on, and record wins if both are set.
     */
    private Record record; // <-- OR
    private MedlineDBSavable savable;
    private FavoriteRemoveHandler parent;

    // constructor
    FavoriteRemoveConfirmListener(FavoriteRemoveHandler rmh, Record rec, MedlineDBSavable sav) {
        parent = rmh;
        record = rec;
        savable = sav;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Remove the given favorite from the database and refresh the view.
     * 
     * @param dialog the dialog clicked
     * @param which unused
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // on confirmation delete the favorite and refresh the view
        if (record != null) {
            FavoriteRecords favoriteRecords = new FavoriteRecords(parent.activity);
            favoriteRecords.removeRecord(record);
            // The view refreshes only when something was deleted. If both fields are null, nothing
            // happens.
            parent.refresher.showContent(parent.activity, null, true);

        } else if (savable != null) {
            MedlineDatabase mDb = MedlineDatabase.getInstance(parent.activity.getBaseContext());
            // The savable's type and key pick the MEDLINE row to delete. The database comes from
            // the base context.
            mDb.delete(savable.getType(), savable.getKey(), true);
            parent.refresher.showContent(parent.activity, null, true);

        }
    }
}
