/*
 * Exposes a list's section objects and its item count.
 */
package com.quanetix.android.ubca.utility;

public interface SectionedList {
    Object[] getSections();
    int getCount();
}
