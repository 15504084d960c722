package com.quanetix.android.ubca.utility;

import java.util.Comparator;

/**
 * Implements sorting of entries by key.
 */
public final class IndexEntryComparator implements Comparator {
    /**
     * Returns the comparison of the key value of one IndexEntry to another
     *
     * @param a Index entry
     * @param b Index entry
     * @return int representing key compare value -- negative if first, 0 for equality,
     *          positive number if second entry comes first.
     */
    @Override
    public final int compare(Object a, Object b) {
        // Both arguments must be IndexEntry, or a ClassCastException is thrown.
        return (((IndexEntry) a).compareKey((IndexEntry) b));
    }
}
