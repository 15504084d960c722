package com.quanetix.android.ubca;

/**
 * A Runnable wrapper for SyncActivity.startSync().
 */
 final class SyncActivityRunner implements Runnable {

    private SyncActivity activity;

    // constructor
    SyncActivityRunner(SyncActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // run
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Start the sync process.
     * 
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        // This runs on whatever thread posts the runnable. startSync is expected to handle its own
        // threading.
        activity.startSync();
    }
}
