/*
 * Performs the test screen's sync steps in a fixed order off the UI thread. First it sends keep
 * records, then reports stats. It then updates resources, and only when that succeeds does it sync
 * databases and reload categories. Each failure is logged with a numbered suffix and nothing is
 * retried. It reads the activity through the owning TestSyncClickListener.
 */
package com.quanetix.android.ubca;

import android.util.Log;

import com.quanetix.android.ubca.sync.CategoryDatabase;
import com.quanetix.android.ubca.sync.DbSyncManager;
import com.quanetix.android.ubca.sync.KeepDatabase;
import com.quanetix.android.ubca.sync.ResourceDatabase;
import com.quanetix.android.ubca.sync.StatsReporter;

/**
 * A Runnable that runs the sync steps for the test screen.
 */
 final class SyncServiceThread implements Runnable {

    /**
     * Screen mode from the profile fetcher, reported with the stats.
     */
    private int syncVersion;
    /**
     * Already filled by ProfileFetcher.loadCatsAndJournals before this thread starts.
     */
    private CategoryDatabase database;
    private String dataDir;
    private TestSyncClickListener owner;

    // constructor
    SyncServiceThread(TestSyncClickListener ow, int sv, String dd, CategoryDatabase db) {
        owner = ow;
        syncVersion = sv;
        dataDir = dd;
        database = db;
    }

    // ///////////////////////////////////////////////////////////////////////
    // run
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Run the sync steps.
     * 
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        // These same fixed connection values are passed to every step below, so all of them talk
        // to one server under one key.
        String baseUrl = "http://sync1.example/";
        String custKey = "YOUR_CUST_KEY";
        String appDirName = "Ubub";
        String licenseKey = "ub";

        Log.i("sync", "sync service thread started, custkey: " + custKey);

        // send keep records to the server
        new KeepDatabase().sendKeepRecords(owner.activity, baseUrl, custKey, licenseKey);

        // gather and report stats
        new StatsReporter().reportStats(owner.activity, baseUrl, custKey, appDirName, syncVersion, owner.activity.isTabletFlag());

        // create the ResourceDatabase object
        ResourceDatabase resourceDb = new ResourceDatabase(owner.activity, dataDir, baseUrl, custKey, appDirName, licenseKey,
                owner.activity.isTabletFlag());

        // A false result skips both the database sync and the category reload and logs only the
        // components message.
        if (resourceDb.updateResources(null)) { // update resources
            // check for database changes
            DbSyncManager dbManager = new DbSyncManager(baseUrl, dataDir, custKey, appDirName);
            // A failed database sync is logged but does not stop the category reload. "(1)" and
            // "(2)" mark which step failed.
            if (!dbManager.sync(null)) {
                Log.i("ub", owner.activity.getString(R.string.update_incomplete) + " (1)");
            }
            // update category database
            if (!database.loadCategories(null, baseUrl, custKey)) {
                Log.i("ub", owner.activity.getString(R.string.update_incomplete) + " (2)");
            }

        } else {
            Log.i("ub", owner.activity.getString(R.string.components_incomplete) + "");
        }
    }

}
