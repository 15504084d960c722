/*
 * Rebuilds a JournalCategory from a Parcel through its Parcel constructor and allocates
 * JournalCategory arrays of the requested size.
 */
package com.quanetix.android.ubca.category;

import android.os.Parcel;
import android.os.Parcelable;

final class JournalCategoryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new JournalCategory(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new JournalCategory[size];
    }
}
