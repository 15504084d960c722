package com.quanetix.android.ubca.medline;

/**
 * Helper class for reporting which kind of error has occurred
 */
public enum ErrorType {
    none,
    connection,
    json
}
