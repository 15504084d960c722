/*
 * Parcelable creator that rebuilds IndexRecord objects from a Parcel and allocates typed
 * IndexRecord arrays.
 */
package com.quanetix.android.ubca.record;

import android.os.Parcel;
import android.os.Parcelable;

final class IndexRecordCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(final Parcel source) {
		return new IndexRecord(source);
	}
	
	@Override
	public Object[] newArray(final int size) {
		return new IndexRecord[size];
	}		
}
