/*
 * A ContentCategory built from its name alone, whose store is created with a different PdbDatabase
 * constructor than the one the base createStore uses.
 */
package com.quanetix.android.ubca.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubca.utility.PdbDatabase;

public class JournalCategory extends ContentCategory {
    
    
    public static final Parcelable.Creator CREATOR = new JournalCategoryCreator();
    
    
    public JournalCategory(String categoryName) {
        super();
        setName(categoryName);
    }
    
    public JournalCategory(Parcel inParcel) {
        super(inParcel);
    }
    
    
    /**
     * Creates the contained database.
     * JournalCategory implementation is different from base.
     */
    @Override
    protected final PdbDatabase createStore(String creatorId, String dataDirPath,
                    String packageName) {
        // Builds the store directly from the z_ name, data directory, creator ID and package name,
        // without the loadHeader call that the base version makes.
        PdbDatabase result =
                new PdbDatabase(
                        buildZName(name, creatorId),
                        dataDirPath,
                        creatorId,
                        false, 0, packageName);
        return result;
    }
    
}
