/*
 * Stand-in for the licence status of the store's licensing library, which can't be had here.
 * Only the values the app and the stand-in LicenseChecker use.
 */
package com.quanetix.android.ubca.license;

public enum LicenseStatus {
    LICENSED,
    NOT_LICENSED,
    RETRY
}
