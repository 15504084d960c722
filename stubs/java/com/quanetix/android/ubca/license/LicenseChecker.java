/*
 * Stand-in for the store's licensing library (the licence checker the app builds in SyncActivity),
 * which can't be had here. Only the members the app calls.
 * It always refuses: checkLicense marks the app not licensed (not managed by a store here) and
 * runs the not-allowed task on the main thread. Nothing grants a licence.
 */
package com.quanetix.android.ubca.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /** result of the last check; null until a check has run */
    public LicenseStatus status = null;

    /** why the last check did not allow; null when there was no error */
    public LicenseErrorCode errorCode = null;

    private final Runnable deniedTask;

    public LicenseChecker(Context context, Runnable allowedTask, Runnable retryTask, Runnable deniedTask) {
        this.deniedTask = deniedTask;
    }

    public void checkLicense() {
        status = LicenseStatus.NOT_LICENSED;
        errorCode = LicenseErrorCode.NOT_MARKET_MANAGED;
        new Handler(Looper.getMainLooper()).post(deniedTask);
    }

    /** the result code of the last check, as reported to the server */
    public String getCode() {
        return status == null ? "" : status.name();
    }
}
