/*
 * RETRY marks server or connection failures; NOT_LICENSED covers every code not mapped to the
 * other two.
 */
package com.quanetix.android.ubca.license;

/**
 * The result of the last licence check.
 */
public enum LicenseStatus {
    LICENSED,
    NOT_LICENSED,
    RETRY
}
