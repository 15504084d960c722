package com.quanetix.android.ubca;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.quanetix.android.ubca.license.LicenseStatus;
import com.quanetix.android.ubca.sync.ProfileFetcher;
import com.quanetix.android.ubca.utility.AppSettings;

/**
 * A Runnable that checks the sync preconditions and posts the result to a handler.
 */
 final class SyncStarter implements Runnable {

    private SyncActivity activity;
    private Handler handler;

    // constructor
    SyncStarter(SyncActivity act, Handler han) {
        activity = act;
        handler = han;
    }

    // ///////////////////////////////////////////////////////////////////////
    // run
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Check the sync preconditions and post either an error code or a
     * ProfileFetcher to the handler.
     * 
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // if phone has no connection
        if (UBActivity.getNetworkType(activity) == -1) {
            // Codes sent to the handler mean: 1 no network, 3 license not granted, 5 app check
            // failed, 2 low storage, 4 no activation key. The checks run in this order, so only
            // the first failing one is reported.
            handler.sendEmptyMessage(1);

            // if license is bad
        } else if (activity.licenseChecker != null && activity.licenseChecker.status != LicenseStatus.LICENSED) {
            handler.sendEmptyMessage(3);

            // if the app check fails
        } else if (!UBAndroid.verifyApk(activity)) {
            handler.sendEmptyMessage(5);

        } else {

            // if the user lacks at least 4mb of disk space
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The cast to long comes before the multiply, so large volumes do not overflow int.
            // For example, 2,000,000 blocks of 4096 bytes is about 8.2e9 bytes, which an int
            // cannot hold.
            long availableBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            // The threshold is 4 * 1024 * 1024 = 4,194,304 bytes.
            if (availableBytes < 4 * 1024 * 1024) {
                handler.sendEmptyMessage(2);

            } else {

                AppSettings aSettings = AppSettings.getInstance(activity);
                String custKey = aSettings.getActivationKey();
                // if there is no activation key
                if (custKey == null || custKey.length() == 0 || (UBActivity.hasEmptyLoginMethod(activity) && activity.iapLoginSyncing)) {
                    handler.sendEmptyMessage(4);

                    // otherwise start the sync technology
                } else {
                    String baseUrl = aSettings.getBaseUrl(activity);
                    ProfileFetcher fetcher = new ProfileFetcher(activity, baseUrl, custKey,
                        !aSettings.getProperty("donesyncing", "false").equals("true"), null);

                    // A message whose obj holds the fetcher is how the handler tells success apart
                    // from the numbered error codes. Its what is left at 0.
                    Message msg = new Message();
                    msg.obj = fetcher;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
