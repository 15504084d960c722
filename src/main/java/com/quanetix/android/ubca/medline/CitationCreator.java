/*
 * Lets Android rebuild Citation objects from a Parcel and allocate Citation arrays during
 * Parcelable transfer.
 */
package com.quanetix.android.ubca.medline;

import android.os.Parcel;
import android.os.Parcelable;

final class CitationCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Citation(in);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new Citation[size];
	}
}
