/*
 * Stand-in for the store's licensing service (the one an app reaches by binding the intent
 * com.android.vending.licensing.ILicensingService), which can't be had here. Only the call the
 * app's own license.LicenseChecker makes: checkLicense(nonce, package, listener), answered on the
 * main thread through listener.verifyLicense(responseCode, signedData, signature).
 * It always refuses: the app is not managed by a store here, so every check is answered
 * ERROR_NOT_MARKET_MANAGED (0x3), with no signed data. Nothing grants a licence.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class LicensingService {

    public interface ResultListener {
        void verifyLicense(int responseCode, String signedData, String signature);
    }

    private static final int ERROR_NOT_MARKET_MANAGED = 0x3;

    public LicensingService(Context context) {
    }

    public void checkLicense(long nonce, String packageName, final ResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.verifyLicense(ERROR_NOT_MARKET_MANAGED, null, null);
            }
        });
    }
}
