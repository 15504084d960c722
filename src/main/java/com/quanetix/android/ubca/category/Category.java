/*
 * Base for the app's category kinds. It holds a name, a version and a data version, and writes
 * those three to a Parcel in that order, so subclass parcel constructors can read them back before
 * reading their own fields. createCategory maps an index into CategoryType's values to a concrete
 * subclass. loadState records whether a subclass has tried to load its data.
 */
package com.quanetix.android.ubca.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public abstract class Category implements Parcelable {
    
    /**
     * Starts as not_loaded; ContentCategory checks it to decide whether to load its data on first
     * use.
     */
    protected LoadState loadState = LoadState.not_loaded;
    private int version;
    
    protected String name;
    private int dataVersion;
    
    
    @SuppressWarnings({ "unused", "UnusedDeclaration" })
    protected Category() {
        name = null;
        version = 0;
        dataVersion = 0;
    }
    
    
    public Category(String catName, int catVers, int dataVersion) {
        name = catName;
        version = catVers;
        this.dataVersion = dataVersion;
    }
    
    
    public Category(Parcel parcel) {
        // Reads in the order writeToParcel writes: name, version, dataVersion. Subclass parcel
        // constructors continue from where this leaves off.
        name = parcel.readString();
        version = parcel.readInt();
        dataVersion = parcel.readInt();
    }
    
    
    /**
     * Create a specific type of category.  An unknown type index
     * creates a plain ContentCategory.
     *
     * @param catName name of the category
     * @param catVers version of category.  not used for journals
     * @param catId category ID.  not used for journals
     * @param dataVersion data version of the category
     * @param catTypeIndex index into CategoryType
     * @return requested category
     */
    public static Category createCategory(String catName,
            int catVers, int catId, int dataVersion, int catTypeIndex) {
        Category category;
        // verify index
        CategoryType catType = CategoryType.unspecified;
        try {
            CategoryType[] categoryTypes = CategoryType.values();
            // Any index outside the values array throws here, negative ones included, and is
            // logged. That leaves catType unspecified, so the default branch builds a
            // ContentCategory.
            catType = categoryTypes[catTypeIndex];
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Log.i("ub", "Categories.createCategory(), catName: " + catName + ", " + aioobe);
        }
        switch (catType) {
            // Only the interactions and default branches pass catVers, catId and dataVersion; the
            // other kinds get just the name.
            case medline:
                category = new MedlineCategory(catName, null);
                break;
            case interactions:
                category = new DrugInteractionsCategory(catName, catVers, catId, dataVersion);
                break;
            case grasp:
                category = new GraspCategory(catName);
                break;
            case journals:
                category = new JournalCategory(catName);
                break;
            case weblink:
                category = new WebCategory(catName);
                break;
            case history:
                category = new HistoryCategory(catName);
                break;
            case favorites:
                category = new FavoritesCategory(catName);
                break;
            default:
                category = new ContentCategory(catName, catVers, catId, dataVersion);
        }
        return category;
    }
    
    @Override
	public int describeContents() {
		return 0;
	}
	
	
	public final String getName() {
		return name;
	}
	
	public final int getVersion() {
		return version;
	}
	
	
	public abstract boolean isContentBased();
	
	
	/**
	 * Used by subclasses.  Needed for FavoritesCategory.
	 */
	protected final void setName(String catName) {
		name = catName;
	}
	
	@Override
	public String toString() {
		return name;
	}
    
    @Override
	public void writeToParcel(Parcel outParcel, int flags) {
		// Field order must match the Parcel constructor. Subclasses call this first and then write
		// their own fields.
		outParcel.writeString(name);
		outParcel.writeInt(version);
		outParcel.writeInt(dataVersion);
	}
    
}
