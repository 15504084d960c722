/*
 * Answers the web view's app cache quota request by granting twice the storage the page needs,
 * whatever the current quota is.
 */
package com.quanetix.android.ubca.utility;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class AppCacheQuotaClient extends WebChromeClient {
    @Override
    public final void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        long newQuota = requiredStorage << 1;
        quotaUpdater.updateQuota(newQuota);
        return;
    }
}
