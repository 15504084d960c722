package com.quanetix.android.ubca.medline;

import java.util.Comparator;

// Sorting class - sorts records from newest to oldest date
final class SavableDateComparator implements Comparator {
    SavableDateComparator(MedlineDatabase database) { }

    private static int compareByDate(MedlineDBSavable savable, MedlineDBSavable other) {
        int result = 0;
 
        try {
            // Newer first; equal timestamps give 0.
            result = Long.compare(other.getTimestamp(), savable.getTimestamp());
        } catch (NumberFormatException e) {
            ;
        }

        return result;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        return compareByDate((MedlineDBSavable) obj1, (MedlineDBSavable) obj2);
    }
}
