package com.quanetix.android.ubca.medline;

import java.util.Comparator;

final class DateComparator implements Comparator {

    DateComparator(SavedItemsAdapter adapter) {
    }

    /**
     * Newest first; equal timestamps never return 0, so equal items are ordered inconsistently.
     */
    private static int compareByDate(MedlineDBSavable db1, MedlineDBSavable db2) {
        int rc = 0;
        try {
            if (db1.getTimestamp() < db2.getTimestamp()) {
                rc = 1;
            } else {
                rc = -1;
            }
        } catch (java.lang.NumberFormatException e) {
            rc = 0;
        }
        return rc;
    }

	@Override
	public int compare(Object a, Object b) {
		return compareByDate((MedlineDBSavable) a, (MedlineDBSavable) b);
	}
}
