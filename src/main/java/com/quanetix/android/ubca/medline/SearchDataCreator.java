/*
 * Rebuilds SearchData from a Parcel through its Parcel constructor, and makes SearchData arrays of
 * the requested size.
 */
package com.quanetix.android.ubca.medline;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchDataCreator implements Parcelable.Creator {
        
	@Override
	public Object createFromParcel(Parcel in) {
		return new SearchData(in);
	}
	
	@Override
	public Object[] newArray(int size) {
		return new SearchData[size];
	}
}
