/*
 * Adds nothing to ContentCategory except its own CREATOR; both constructors pass their arguments
 * straight to the ContentCategory constructors.
 */
package com.quanetix.android.ubca.category;

import android.os.Parcel;
import android.os.Parcelable;

public class DrugInteractionsCategory extends ContentCategory {
	
	public static final Parcelable.Creator CREATOR = new DrugInteractionsCategoryCreator();
	
	
    public DrugInteractionsCategory(String catName, int catVers, int catId, int dataVersion) {
        super(catName, catVers, catId, dataVersion);
    }
	
	
	public DrugInteractionsCategory(Parcel inParcel) {
		super(inParcel);
	}
	
}
