package com.quanetix.android.ubca.utility;

/**
 * Sort order for records.
 */
public enum SortOrder {

    /**
     * Alphabetical sorting
     */
    ALPHA,

    /**
     * Date sorting
     */
    DATE
}
