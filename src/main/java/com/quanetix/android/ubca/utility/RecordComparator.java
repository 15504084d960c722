package com.quanetix.android.ubca.utility;

import com.quanetix.android.ubca.record.RecordEntry;

import java.util.Comparator;

/** Simple class for comparing two records */
public final class RecordComparator implements Comparator {

    /** Sort order to apply */
    private SortOrder order;

    /**
     * Default ctor
     * @param so SortOrder value of .ALPHA or .DATE
     */
    public RecordComparator(SortOrder so) {
        // Any value other than ALPHA sorts by date, newest first.
        order = so;
    }

    /**
     * Compares two records by title or by date, according to the sort order.
     * @param a Object (of type RecordEntry)
     * @param b Object (of type RecordEntry)
     * @return a negative value for a < b, 0 if equal, and a positive value, a > b.
     */
    @Override
    public final int compare(Object a, Object b) {
        RecordEntry ra;
        RecordEntry rb;
        int cmp = 0;
        ra = (RecordEntry) a;
        rb = (RecordEntry) b;
        // Both objects must be RecordEntry, or a ClassCastException is thrown.
        if (order == SortOrder.ALPHA) {
            cmp = ra.compareByTitle(rb);
        } else {
            cmp = ra.compareByDateDesc(rb);
        }
        return cmp;
    }
}
