/*
 * Rebuilds InAppAction objects from a Parcel and supplies typed InAppAction arrays.
 */
package com.quanetix.android.ubca.billing;

import android.os.Parcel;
import android.os.Parcelable;

final class InAppActionCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel (Parcel in) {
		return new InAppAction(in);
	}

	@Override
	public final Object[] newArray (int size) {
		return new InAppAction[size];
	}
}
