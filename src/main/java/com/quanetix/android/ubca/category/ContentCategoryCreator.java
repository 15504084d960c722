/*
 * Parcelable.Creator that rebuilds ContentCategory objects from a Parcel and allocates
 * ContentCategory arrays of a requested size.
 */
package com.quanetix.android.ubca.category;

import android.os.Parcel;
import android.os.Parcelable;

final class ContentCategoryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new ContentCategory(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ContentCategory[size];
    }
}
