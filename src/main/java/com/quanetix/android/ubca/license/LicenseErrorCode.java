/*
 * Set by LicenseChecker.deny for the three application error codes it recognises.
 */
package com.quanetix.android.ubca.license;

/**
 * Why the licensing service could not check this install (the store's application errors).
 */
public enum LicenseErrorCode {
    NOT_MARKET_MANAGED,
    INVALID_PACKAGE_NAME,
    NON_MATCHING_UID
}
