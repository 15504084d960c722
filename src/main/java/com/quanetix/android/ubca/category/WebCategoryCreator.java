/*
 * Rebuilds a WebCategory from a Parcel through its Parcel constructor and allocates WebCategory
 * arrays of the requested size.
 */
package com.quanetix.android.ubca.category;

import android.os.Parcel;
import android.os.Parcelable;

final class WebCategoryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new WebCategory(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WebCategory[size];
    }
}
