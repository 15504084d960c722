/*
 * Stand-in for the error codes of the store's licensing library, which can't be had here.
 * Only the value the app and the stand-in LicenseChecker use.
 */
package com.quanetix.android.ubca.license;

public enum LicenseErrorCode {
    NOT_MARKET_MANAGED
}
