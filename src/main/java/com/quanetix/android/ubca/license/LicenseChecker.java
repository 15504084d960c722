/*
 * Each checkLicense call asks the store's licensing service about this package with a fresh random
 * nonce, and the service's listener hands only the response code to handleResponse. That method
 * clears errorCode, sets status and, for denials, errorCode, then runs exactly one of the three
 * tasks given to the constructor. status and errorCode are public fields that hold the last result
 * until the next response overwrites them.
 */
package com.quanetix.android.ubca.license;

import android.content.Context;

import com.android.vending.licensing.LicensingService;

import java.security.SecureRandom;

/**
 * The app's licence check: asks the store's licensing service whether this install is licensed,
 * keeps the answer in status and errorCode, and runs the allowed, retry or denied task with it.
 */
public class LicenseChecker {

    // the response codes of the store's licensing service
    private static final int LICENSED = 0x0;
    /**
     * Code 0x1 has no constant here, so it takes the default branch: denied with a null errorCode.
     */
    private static final int LICENSED_OLD_KEY = 0x2;
    private static final int ERROR_NOT_MARKET_MANAGED = 0x3;
    private static final int ERROR_SERVER_FAILURE = 0x4;
    private static final int ERROR_OVER_QUOTA = 0x5;
    private static final int ERROR_CONTACTING_SERVER = 0x101;
    private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
    private static final int ERROR_NON_MATCHING_UID = 0x103;

    /** result of the last check; null until a check has run */
    public LicenseStatus status = null;

    /** why the last check could not be made; null when there was no error */
    public LicenseErrorCode errorCode = null;

    private final Context context;
    private final Runnable allowedTask;
    private final Runnable retryTask;
    private final Runnable deniedTask;

    public LicenseChecker(Context context, Runnable allowedTask, Runnable retryTask, Runnable deniedTask) {
        this.context = context;
        this.allowedTask = allowedTask;
        this.retryTask = retryTask;
        this.deniedTask = deniedTask;
    }

    public void checkLicense() {
        new LicensingService(context).checkLicense(new SecureRandom().nextLong(), context.getPackageName(),
                new LicensingService.ResultListener() {
                    @Override
                    public void verifyLicense(int responseCode, String signedData, String signature) {
                        handleResponse(responseCode);
                    }
                });
    }

    private void handleResponse(int responseCode) {
        // Cleared first so a licensed or retry result does not keep the error of an earlier
        // denial.
        errorCode = null;
        switch (responseCode) {
            case LICENSED:
            case LICENSED_OLD_KEY:
                status = LicenseStatus.LICENSED;
                allowedTask.run();
                break;
            case ERROR_SERVER_FAILURE:
            case ERROR_OVER_QUOTA:
            case ERROR_CONTACTING_SERVER:
                // Server and connection failures leave errorCode null and run the retry task
                // instead of denying.
                status = LicenseStatus.RETRY;
                retryTask.run();
                break;
            case ERROR_NOT_MARKET_MANAGED:
                deny(LicenseErrorCode.NOT_MARKET_MANAGED);
                break;
            case ERROR_INVALID_PACKAGE_NAME:
                deny(LicenseErrorCode.INVALID_PACKAGE_NAME);
                break;
            case ERROR_NON_MATCHING_UID:
                deny(LicenseErrorCode.NON_MATCHING_UID);
                break;
            default:
                deny(null);
        }
    }

    private void deny(LicenseErrorCode code) {
        // Both fields are set before the task runs, so the denied task can read why.
        status = LicenseStatus.NOT_LICENSED;
        errorCode = code;
        deniedTask.run();
    }

    /** the result code of the last check, as reported to the server */
    public String getCode() {
        // Returns the status name, e.g. "RETRY", or an empty string before any response has
        // arrived.
        return status == null ? "" : status.name();
    }
}
