package com.quanetix.android.ubca.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubca.R;

/**
 * A ContentCategory with ID 0 whose name comes from the caller or the history string resource.
 */
public class HistoryCategory extends ContentCategory {
    
    public static final Parcelable.Creator CREATOR = new HistoryCategoryCreator();
    
    
    /**
     * Creates a history category with the given name.
     */
    public HistoryCategory(String categoryName) {
        super();
        setName(categoryName);
    }
    
    
    /**
     * Creates a history category named from the string resources.
     */
    public HistoryCategory(Context ctx) {
        super();
        setName(ctx.getString(R.string.history));
    }
    
    
    public HistoryCategory(Parcel inParcel) {
        super(inParcel);
    }
    
}
