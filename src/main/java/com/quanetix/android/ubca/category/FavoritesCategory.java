package com.quanetix.android.ubca.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

/**
 * Built with the no-argument ContentCategory constructor, so its category ID is 0.
 */
public class FavoritesCategory extends ContentCategory {
    
    public static final Parcelable.Creator CREATOR = new FavoritesCategoryCreator();
    
    
    /**
     * Represents the local 'Favorites' category with the given name.
     */
    public FavoritesCategory(String inCategoryName) {
        super();
        setName(inCategoryName);
    }
    
    
    /**
     * Uses the Favorites label if one is set, otherwise the
     * default Favorites name from the string resources.
     */
    public FavoritesCategory(Context ctx) {
        super();
        String favoritesLabel = UBActivity.getFavoritesLabel(ctx);
        if (favoritesLabel == null) {
            // Creator ID "CQfd" selects a different default string; a null creator ID throws here.
            favoritesLabel = ctx.getString(AppSettings.getCreatorId(ctx).equals("CQfd") ? R.string.favorites_cqfd : R.string.favorites_default);
        }
        setName(favoritesLabel);
    }
    
    
    public FavoritesCategory(Parcel inParcel) {
        super(inParcel);
    }

}
