/*
 * Keeps favorites in their own database table and adds side effects to the base store. Saving a
 * favorite stamps it with the current time and starts an asynchronous sync. Removing one also adds
 * it to the unfavorited store.
 */
package com.quanetix.android.ubca.record;

import android.content.Context;

import com.quanetix.android.ubca.sync.FavoritesSync;

/** Implement saved favorites. */
public final class FavoriteRecords extends RecordStore {

    public FavoriteRecords(final Context context) {
        super(context);
    }

    @Override
    public final String getDatabaseName() {
        return "favorites.db";
    }

    @Override
    public final String getTableName() {
        return "FAVORITES_TABLE";
    }

    @Override
    public final void saveToHistory(final Record r) {
        r.setTime(System.currentTimeMillis());
        super.saveToHistory(r);
        FavoritesSync fsync = FavoritesSync.getInstance(this.context);
        fsync.syncAsync(null);
    }

    @Override
    public final void removeRecord(final Record r) {
        super.removeRecord(r);
        UnfavoritedStore ufstore = UnfavoritedStore.getInstance(this.context);
        ufstore.addRecord(r);
    }
}
