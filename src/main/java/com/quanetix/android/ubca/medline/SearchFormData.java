/*
 * Stores one named form value as a savable item, stamped with its construction time. The name is
 * both the key and the display name, serialize returns the value, and the position is always -1.
 */
package com.quanetix.android.ubca.medline;

import android.os.Parcel;

public class SearchFormData extends MedlineDBSavable {
	private String key;
	private String value;
	
	public SearchFormData(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}
	
	@Override
	public final String serialize() {
		return value;
	}
	@Override
	public final int getPosition() {
		return -1;
	}
	@Override
	public final String getDisplayName() { 
		return key;
	}
	@Override
	public final SavableType getType() { return SavableType.search_form; }
	@Override
	public final String getKey() { return key; }
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
