/*
 * Parcelable.Creator that rebuilds DrugInteractionsCategory objects from a Parcel and allocates
 * DrugInteractionsCategory arrays of a requested size.
 */
package com.quanetix.android.ubca.category;

import android.os.Parcel;
import android.os.Parcelable;

final class DrugInteractionsCategoryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new DrugInteractionsCategory(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DrugInteractionsCategory[size];
    }
}
