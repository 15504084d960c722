/*
 * Orders MedlineDBSavable items newest first by timestamp; SavedItemsAdapter.sortByDate hands it
 * to the database's sorted load.
 */
package com.quanetix.android.ubca.medline;

import java.util.Comparator;

final class DateComparator implements Comparator {

    DateComparator(SavedItemsAdapter adapter) {
    }

    /**
     * Newest first; equal timestamps compare as equal.
     */
    private static int compareByDate(MedlineDBSavable db1, MedlineDBSavable db2) {
        int rc = 0;
        try {
            // The arguments are swapped so the larger timestamp sorts first: comparing an item
            // stamped 200 with one stamped 100 gives Long.compare(100, 200) = -1, putting 200
            // ahead.
            rc = Long.compare(db2.getTimestamp(), db1.getTimestamp());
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
