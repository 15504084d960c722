/*
 * Parcelable creator that rebuilds Journal objects from a Parcel and allocates typed Journal
 * arrays for unparcelling.
 */
package com.quanetix.android.ubca.record;

import android.os.Parcel;
import android.os.Parcelable;

final class JournalCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(final Parcel source) {
		return new Journal(source);
	}
	
	@Override
	public Object[] newArray(final int size) {
		return new Journal[size];
	}
	
}
