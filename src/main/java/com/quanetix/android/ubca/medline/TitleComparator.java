/*
 * Orders MedlineDBSavable items alphabetically by display name, ignoring case;
 * SavedItemsAdapter.sortByTitle hands it to the database's sorted load.
 */
package com.quanetix.android.ubca.medline;

import java.util.Comparator;

final class TitleComparator implements Comparator {

    TitleComparator(SavedItemsAdapter adapter) {
    }
	
    private static int compareByTitle(MedlineDBSavable db1, MedlineDBSavable db2) {
        int rc = 0;
        try {
            // "apple" against "Banana" compares negative, so apple sorts first even though B is
            // uppercase.
            rc = db1.getDisplayName().compareToIgnoreCase(db2.getDisplayName());
        } catch (java.lang.NumberFormatException e) {
            rc = 0;
        }
        return rc;
    }

	@Override
	public int compare(Object a, Object b) {
		return compareByTitle((MedlineDBSavable) a, (MedlineDBSavable) b);
	}
}
