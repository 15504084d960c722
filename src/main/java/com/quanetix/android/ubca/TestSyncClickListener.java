/*
 * Runs a full test sync from a clean state. The click deletes the base and app data directories,
 * builds a profile fetcher and loads its categories and journals into a new CategoryDatabase. The
 * remaining network steps are handed to SyncServiceThread on a new thread.
 */
package com.quanetix.android.ubca;

import android.view.View;

import com.quanetix.android.ubca.sync.CategoryDatabase;
import com.quanetix.android.ubca.sync.ProfileFetcher;

import java.io.File;

/**
 * An OnClickListener for the TestSync button.
 */
 final class TestSyncClickListener implements View.OnClickListener {

    /**
     * Package-visible so SyncServiceThread can reach the activity through its owner.
     */
    final TestActivity activity;

    // constructor
    TestSyncClickListener(TestActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to click event for the TestSync button.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {

        // Wiping both directories first makes every later step start from empty data.
        UBActivity.deleteDirectory(new File(UBActivity.getBaseDataDir(activity)));
        UBActivity.deleteDirectory(new File(UBActivity.getAppDataPath(activity)));

        String baseUrl = "http://sync1.example/";
        String custKey = "YOUR_CUST_KEY";
        // Passes false where SyncStarter passes whether syncing has not yet completed.
        ProfileFetcher fetcher = new ProfileFetcher(activity, baseUrl, custKey, false, null);

        int syncVersion = fetcher.getScreenMode();
        String dataDir = activity.getString(R.string.base_data_dir);
        String appDirName = "Ubub";
        CategoryDatabase catDatabase = new CategoryDatabase(activity, dataDir, appDirName, activity.getPackageName());
        // This runs on the click thread before the worker starts, so the worker's loadCategories
        // sees a populated database.
        ProfileFetcher.loadCatsAndJournals(fetcher.getProfileData(), catDatabase, dataDir, appDirName);

        SyncServiceThread sst = new SyncServiceThread(this, syncVersion, dataDir, catDatabase);
        // The thread is not kept, so nothing can join or stop it.
        new Thread(sst).start();

    }
}
