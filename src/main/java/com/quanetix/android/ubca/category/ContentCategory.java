/*
 * Gives a content category lazy access to its entries, properties and banner. Each public accessor
 * calls initialize on first use. initialize opens the category's PdbDatabase through createStore,
 * builds a RecordIdIndex over record IDs and, when DbSyncManager knows a SQLite file for
 * categoryId, checks that file for a table named ct. Whether the load succeeds depends only on the
 * PdbDatabase being valid; the SQLite side only sets hasSqlData, dbPath and rawData. Afterwards,
 * lookups by ID go through contentIndex into dataStore, while property, blob and SQL record
 * lookups open the SQLite file read-only on each call and close it before returning.
 */
package com.quanetix.android.ubca.category;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.image.CategoryIcon;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.record.Journal;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.sync.DbSyncManager;
import com.quanetix.android.ubca.sync.VersionEntry;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.utility.IndexEntry;
import com.quanetix.android.ubca.utility.PdbDatabase;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains text "entries" that are associated with a name.
 */
public class ContentCategory extends Category {
	
	/**
	 * Used to find the category's SQLite file through DbSyncManager. It stays 0 for categories
	 * built with the no-argument constructor.
	 */
	private int categoryId;
	
	
	public static final Parcelable.Creator CREATOR = new ContentCategoryCreator();
	
	
	/**
	 * Both are set by initialize when the store is valid. Methods that touch them run only when
	 * loadState is not load_failure.
	 */
	private PdbDatabase dataStore = null;
	private RecordIdIndex contentIndex = null;

    /**
     * Full path of the SQLite file. initialize sets it whenever a version entry is found, even if
     * the file has no ct table.
     */
    private String dbPath = null;

    /**
     * True only when the SQLite file has a ct table and its rid and len properties lead to a
     * resource that is found.
     */
    private boolean hasSqlData = false;
    private byte[] rawData = null;
    
    /**
     * Scaled banner height in pixels, -1 until first computed. Once set, showBanner reuses it
     * without decoding the image again.
     */
    private int bannerHeight = -1;
	
	
	/**
	 * Used by subclasses that set their own name.
	 */
	protected ContentCategory() {
		super();
		categoryId = 0;
	}
	
	
	public ContentCategory(String catName, int catVers, int catId, int dataVersion) {
		super(catName, catVers, dataVersion);
		categoryId = catId;
	}
	
	
	/**
	 * Reads the base fields first, then categoryId, matching writeToParcel.
	 */
	public ContentCategory(Parcel inParcel) {
		super(inParcel);
		categoryId = inParcel.readInt();
	}
	
	
	/**
	 * Add the name of the category with the icon to the layout.
	 * Uses R.layout.cat_list_item.  Used for landscape and when
	 * there is no banner.
	 */
	private void addListItem(UBActivity activity, ViewGroup layout) {
	    LayoutInflater mInflater = activity.getLayoutInflater();
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.cat_list_item, null);
        TextView textView = (TextView) view.findViewById(R.id.list_item_text);
        textView.setText(getName());
        ImageView iconView = (ImageView) view.findViewById(R.id.list_item_image);
        IconCache.getInstance().showCategoryIcon(activity, this, iconView, false);
        layout.addView(view);
    }
	
	
	public static byte[] loadBlob(Context ctx, int iCategoryId, String key) {
	    byte[] drawable = null;
	    // Makes two lookups. The key is first resolved in the pt property table, and the value
	    // found there names the row of the dt table whose data blob is returned. Returns null when
	    // the property or version entry is missing, when no row matches, or when SQLite fails.
	    String entryValue = loadProperty(ctx, iCategoryId, key);
        if (entryValue != null) {
            byte[] imageBytes;
            String baseDataDir = ctx.getString(R.string.base_data_dir);
            String creatorId = AppSettings.getCreatorId(ctx);
            VersionEntry version = DbSyncManager.findCategoryVersion(
                    iCategoryId,
                    baseDataDir,
                    creatorId);
            if (version != null) {
                SQLiteDatabase database = null;
	            Cursor propCursor = null;
                try {
                    String dataDirPath = UBActivity.getDataDirPath(baseDataDir, creatorId);
                    database = SQLiteDatabase.openDatabase(
                            dataDirPath + version.getDbFileName(),
                            null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    propCursor = database.query("dt", new String[]{"*"}, "name=?", new String[]{entryValue}, null, null, null);
                    // getCount is checked after moveToFirst, so an empty result leaves imageBytes
                    // null instead of reading a row that isn't there.
                    propCursor.moveToFirst();
                    if (propCursor.getCount() > 0) {
                        int columnIndex = propCursor.getColumnIndexOrThrow("data");
                        imageBytes = propCursor.getBlob(columnIndex);
                    } else {
                        imageBytes = null;
                    }
                    drawable = imageBytes;
                } catch (SQLiteException e) {
                    drawable = null;
                } finally {
                    if (propCursor != null) {
                        propCursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }
        return drawable;
	}
	
	
	private static String loadProperty(Context ctx, int categoryId, String key) {
		// Static form of getProperty for callers without a loaded instance. It finds the SQLite
		// file from categoryId on every call and returns the value column of the matching pt row,
		// or null.
		String name = null;
		String baseDataDir = ctx.getString(R.string.base_data_dir);
		String creatorId = AppSettings.getCreatorId(ctx);
		VersionEntry version = DbSyncManager.findCategoryVersion(
				categoryId,
				baseDataDir,
				creatorId);
		if (version != null) {
            SQLiteDatabase database = null;
    	    Cursor propCursor = null;
            try {
                String dataDirPath = UBActivity.getDataDirPath(baseDataDir, creatorId);
                database = SQLiteDatabase.openDatabase(
                        dataDirPath + version.getDbFileName(),
                        null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                propCursor = database.query("pt", new String[]{"*"}, "name=?", new String[]{key}, null, null, null);
                propCursor.moveToFirst();
                if (propCursor.getCount() > 0) {
                    int columnIndex = propCursor.getColumnIndexOrThrow("value");
                    name = propCursor.getString(columnIndex);
                }
            } catch (SQLiteException e) {
                name = null;
            } finally {
	            if (propCursor != null) {
	                propCursor.close();
	            }
	            if (database != null) {
	                database.close();
	            }
            }
		}
		return name;
	}
	
	
	/**
	 * Creates the z_ name of the category's database.
	 */
	public static String buildZName(String inCategoryName, String inCreatorId) {
		// Example: name "Pharmacology" and creator "ABCD" give "z_Pharmacology_ABCD". A name
		// longer than 24 characters is cut to its first 24 before the prefix is added. The name
		// must not be null.
		String catPart = inCategoryName;
		if (catPart.length() > 24) {
			catPart = "z_" + catPart.substring(0, 24);
		} else {
		    catPart = "z_" + catPart;
		}
		return catPart + '_' + inCreatorId;
	}
	
	
	private boolean hasRecord(int inId) {
		SQLiteDatabase database = null;
	    Cursor propCursor = null;
	    boolean result;
        try {
            database = SQLiteDatabase.openDatabase(
                    dbPath,
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Looks for a ct row whose name column equals the ID written as text. Any SQLite
            // error, including a missing file, counts as not found.
            propCursor = database.query("ct", new String[]{"*"}, "name='" + inId + "'", null, null, null, null);
            propCursor.moveToFirst();
            result = (propCursor.getCount() > 0);
        } catch (SQLiteException e) {
            result = false;
        } finally {
	        if (propCursor != null) {
	            propCursor.close();
	        }
	        if (database != null) {
	            database.close();
	        }
        }
		return result;
	}

	
	private String getProperty(String key) {
		// Returns null without touching SQLite unless initialize found SQL data, so it relies on
		// dbPath having been set.
		String sqlResult = null;
		if (hasSqlData) {
		    SQLiteDatabase database = null;
		    Cursor propCursor = null;
		    try {
		        database = SQLiteDatabase.openDatabase(
		                dbPath,
		                null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		        propCursor = database.query("pt", new String[]{"*"}, "name=?", new String[]{key}, null, null, null);
		        propCursor.moveToFirst();
		        if (propCursor.getCount() > 0) {
		            int columnIndex = propCursor.getColumnIndexOrThrow("value");
		            sqlResult = propCursor.getString(columnIndex);
		        }
		    } catch (SQLiteException e) {
		        sqlResult = null;
		    } finally {
		        if (propCursor != null) {
		            propCursor.close();
		        }
		        if (database != null) {
		            database.close();
		        }
		    }
		}
		return sqlResult;
	}
	
	
	private void initialize(Context ctx) {
		// Callers invoke this only while loadState is not_loaded, and it always ends in
		// load_success or load_failure, so a failed load is never retried on the same instance. A
		// null context yields load_failure.
		boolean success = false;
		if (ctx != null) {
			String creatorId = AppSettings.getCreatorId(ctx);
			String baseDataDir = ctx.getString(R.string.base_data_dir);
			
			// test for SQL data
		    SQLiteDatabase database = null;
		    Cursor propCursor = null;
			String dataDirPath = UBActivity.getDataDirPath(baseDataDir, creatorId);
			String packageName = ctx.getPackageName();
			dataStore = createStore(creatorId, dataDirPath, packageName);
			if (dataStore.isValid()) {
				// The index name uses the first 24 characters of the name, as buildZName does; for
				// example, "Pharmacology" gives "i_Pharmacology".
				String contentIndexName = "i_" + name.substring(0, Math.min(24, name.length()));
				contentIndex = new RecordIdIndex(contentIndexName, baseDataDir, creatorId, packageName);
				success = true;
				
				// check SQL
		        VersionEntry version = DbSyncManager.findCategoryVersion(
		                categoryId, baseDataDir, creatorId);
		        if (version != null) {
		            try {
		                dbPath = UBActivity.getDataDirPath(
		                        baseDataDir,
		                        creatorId) +
		                        version.getDbFileName();
		                database = SQLiteDatabase.openDatabase(
		                        dbPath,
		                        null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		                if (database != null) {
		                    // determine if database has a content table
		                    propCursor = database.query(
		                            "sqlite_master",
		                            new String[]{"name"},
		                            "type='table' AND name='ct'",
		                            null, null, null, null);
		                    propCursor.moveToFirst();
		                    if (propCursor.getCount() > 0) {
		                        hasSqlData = true;
		                    }
		                }
		            } catch (SQLiteException e) {
		                e.printStackTrace();
		            } finally {
		                if (propCursor != null) {
		                    propCursor.close();
		                }
		                if (database != null) {
		                    database.close();
		                }
		            }
		        } else {
                    // Without a version entry there is no SQLite file, so dbPath stays null.
                    hasSqlData = false;
                }

		        if (hasSqlData) {
	                String ridText = getProperty("rid");
	                String lenText = getProperty("len");
	                int id = 0;
	                try {
	                    // A missing rid or len property reaches parseInt as null and throws
	                    // NumberFormatException. A resource ID that ResourceDB can't find leads to
	                    // a NullPointerException. Both clear hasSqlData but leave the load
	                    // successful.
	                    id = Integer.parseInt(ridText);
	                    int len = Integer.parseInt(lenText);
	                    rawData = new byte[len];
	                    ResourceDB resourceDb = ResourceDB.getInstance(ctx);
	                    ResourceEntry resource = resourceDb.findById(ctx, id);
	                    byte[] resourceBytes = resource.getData();
	                    // rawData keeps the declared length. If the resource is shorter, the tail
	                    // stays zero: len 100 with an 80-byte resource copies 80 bytes and leaves
	                    // 20 zeros. If the resource is longer, the extra bytes are dropped.
	                    System.arraycopy(
	                            resourceBytes, 0, rawData, 0,
	                            Math.min(len, resourceBytes.length));
	                } catch (NullPointerException e) {
	                    hasSqlData = false;
	                    Log.e("ub", "ContentCategory.initSQL, " + e + ", rid: " + id);
	                } catch (NumberFormatException e) {
	                    hasSqlData = false;
	                    Log.e("ub", "ContentCategory.initSQL, " + e + ", rids: " + ridText + ", lens: " + lenText);
	                }
		        }
			}
		}
		loadState = success ? LoadState.load_success : LoadState.load_failure;
	}
	
	
	/**
	 * Creates the contained database.
	 * JournalCategory implementation is different from base.
	 */
	protected PdbDatabase createStore(String creatorId, String dataDirPath,
			            String packageName) {
		// The base store opens the header of the z_ database named by buildZName. JournalCategory
		// overrides this with another PdbDatabase constructor.
		PdbDatabase result =
                new PdbDatabase(dataDirPath, creatorId);
        String catZName = buildZName(name, creatorId);
		result.loadHeader(catZName, creatorId, true, true);
		return result;
	}
	
	
	/**
	 * Get title for an entry.
	 *
	 * @param ctx used to get creator ID
	 * @param id unique ID of entry within this category
	 * @return Null if could not find record with that ID.  The title is parsed
	 * from the entry.
	 */
	public final String getTitle(Context ctx, int id) {
		String title = null;
        // Loads on the first call; afterwards contentIndex maps the entry ID to a record position
        // in dataStore.
        if (loadState == LoadState.not_loaded) {
        	initialize(ctx);
        }
        if (loadState != LoadState.load_failure) {
            int index = contentIndex.indexOf(id);
            // A negative index means the ID is unknown, so the method returns null. A record that
            // is indexed but can't be read yields the placeholder "no title" instead.
            if (index >= 0) {
        		IndexEntry entry = dataStore.readRecord(index);
        		if (entry == null) {
            		title = "no title";
        		} else {
        			byte[] record = entry.getData();
        			StringBuilder textBuffer = new StringBuilder();
        	        // Only the text buffer is passed to parseRecordData; the title is whatever
        	        // text it writes there.
        	        Record.parseRecordData(record, textBuffer, null, null, null, null);
            		title = textBuffer.toString();
        		}
            }
        }
        return title;
	}

	
	/**
	 * Shows a banner for this category, if one exists.
	 * If no banner, shows the category name with its icon.
	 * In landscape on a non-tablet, only the name and icon are shown.
	 */
    public void showBanner(UBActivity activity, ViewGroup layout) {
    	
    	// landscape currently does not support banner
		layout.removeAllViews();
		// Stays false when no image is found or the image's width is 0, which sends control to the
		// name-and-icon row at the end.
		boolean addedBanner = false;
    	if (activity.isTabletFlag() || !UBActivity.isLandscape(activity)) {
			
	        byte[] bannerImage = null;
	    	DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);
			// Tablets size the banner from screen density rather than width; for example,
			// densityDpi 240 gives a 480-pixel target. Phones use the full pixel width.
			int displayWidth = activity.isTabletFlag() ?
					(metrics.densityDpi * 2) : metrics.widthPixels;
	
			// When isCategoryAllowedCtx is true, the built-in banner drawable is used; otherwise
			// the artwork is looked up in ResourceDB.
			if (UBActivity.isCategoryAllowedCtx(activity)) {
			    Resources res = activity.getResources();
			    if (bannerHeight != -1) {
			        addedBanner = true;
			    } else {
			        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.banner);
			        int bannerWidth = bitmap.getWidth();
                    if (bannerWidth > 0) {
			            int bannerActualHeight = bitmap.getHeight();
			            // The height keeps the image's aspect ratio at the target width, using
			            // integer division. For example, a 480x100 image at width 720 gives 150,
			            // and at width 700 gives 145.
			            bannerHeight = (bannerActualHeight * displayWidth) / bannerWidth;
			            addedBanner = true;
			        }
			    }
			    if (addedBanner) {
			        ImageView imageView = new ImageView(activity);
			        imageView.setImageResource(R.drawable.banner);
			        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, bannerHeight);
                    layout.addView(imageView, lp);
			    }
			} else {
				// grab resource DB entries then acquire banner from them
				ResourceDB resourceDb = ResourceDB.getInstance(activity);
				ArrayList<Integer> artRecords = new ArrayList<Integer>();
		        // Lookup order: first the ACB entries for the name, with CategoryIcon choosing the
		        // bytes for the display width. Next, a DHI entry found by the name through
		        // findByExtra. Last, the banner480 blob from the category's SQLite file.
		        boolean hasArtRecords = resourceDb.hasEntries(
		        		activity,
		        		"ACB",
		        		name, artRecords);
		        if (hasArtRecords) {
			        bannerImage = CategoryIcon.chooseIconBytes(activity, artRecords, displayWidth);
		        }
		        if (bannerImage == null) {
		            ResourceEntry resourceEntry = resourceDb.findByExtra(activity, name, "DHI");
		            if (resourceEntry != null) {
		            	bannerImage = resourceEntry.getData();
		            } else {
		                bannerImage = loadBlob(activity, categoryId, "banner480");
		            }
		        }
		        if (bannerImage != null) {
                    // A height cached by an earlier call is reused as is, and the decode is
                    // skipped.
                    if (bannerHeight != -1) {
                        addedBanner = true;
                    } else {
                        Bitmap bannerBitmap = BitmapFactory.decodeByteArray(
                                bannerImage, 0, bannerImage.length);
                        int bannerWidth = bannerBitmap.getWidth();
                        if (bannerWidth > 0) {
                            int bannerActualHeight = bannerBitmap.getHeight();
                            bannerHeight = (bannerActualHeight * displayWidth) / bannerWidth;
                            addedBanner = true;
                        }
                    }
                    
		            if (addedBanner) {
		                BitmapDrawable bmpDrawable = new BitmapDrawable(new ByteArrayInputStream(bannerImage));
	
		                ImageView imageView = new ImageView(activity);
					    imageView.setImageDrawable(bmpDrawable);
					    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		                
					    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
		                        ViewGroup.LayoutParams.FILL_PARENT,
		                        bannerHeight);
	
		                layout.addView(imageView, lp);
		            }
		        }
			}
    	}
    	
		// Reached in landscape on a phone, or when no usable banner image was found.
		if (!addedBanner) {
		    addListItem(activity, layout);
		}
	}
	
	
	/**
	 * Loads every record of this category as a Journal into the list.
	 */
	public final boolean loadJournals(Context ctx, List totalCategories) {
		if (loadState == LoadState.not_loaded) {
			initialize(ctx);
		}
		// Stays false when the load failed, and nothing is added to the list.
		boolean success = false;
    	if (loadState != LoadState.load_failure) {
        	int numRecords = dataStore.getRecordCount();
        	for (int i=0; i<numRecords; ++i) {
        		IndexEntry record = dataStore.getRecord(i);
        		byte[] data = record.getData();
        		// The first four bytes of each record are combined into the journal ID by
        		// HttpUtil.bytesToInt, so every record must hold at least four bytes.
        		int journalId = HttpUtil.bytesToInt(data[0], data[1], data[2], data[3]);
        		StringBuilder textBuffer = new StringBuilder();
    	        Record.parseRecordData(data, textBuffer, null, null, null, null);
    			Journal journal = new Journal(journalId, this, textBuffer.toString(), 0L);
    			totalCategories.add(journal);
        	}
        	success = true;
    	}
    	return success;
	}

	
	/**
	 * Get value from a property in the category.
	 *
	 * @param randomContext used to get creator ID
	 * @param key name of the property to search for
	 * @return value, or null if property not found
	 */
	public final String getPropertyValue(Context randomContext, String key) {
		if (loadState == LoadState.not_loaded) {
			initialize(randomContext);
		}
		
		String result = null;
    	// Properties come only from the SQLite pt table, so a category without SQL data returns
    	// null for every key, even when loaded.
    	if (loadState != LoadState.load_failure) {
    		result = getProperty(key);
    	}
    	return result;
	}
	
	
	/**
	 * Checks whether an entry with the given ID exists in this category.
     *
     * @param ctx used to get access to store for this category
     * @param id ID of the entry to look up
     * @return true if ID exists in that category
	 */
	public final boolean hasEntry(Context ctx, int id) {
		if (loadState == LoadState.not_loaded) {
			initialize(ctx);
		}
		boolean result = false;
    	if (loadState != LoadState.load_failure) {
    	    // Categories with SQL data check the ct table; the others look the ID up in the record
    	    // index.
    	    if (hasSqlData) {
    	        result = hasRecord(id);
    	    } else {
                int foundEntry = contentIndex.indexOf(id);
                result = foundEntry >= 0;
    	    }
    	}
    	return result;
	}
	
	
	/**
	 * Get the stored entry for a record.
	 *
	 * @param ctx used to get creator ID
	 * @param id unique ID of record to get
	 * @return null if record not found
	 */
	public final IndexEntry getFile(Context ctx, int id) {
		IndexEntry result = null;
		if (loadState == LoadState.not_loaded) {
			initialize(ctx);
		}
    	if (loadState != LoadState.load_failure) {
            // Follows the same index-to-record path as getTitle but returns the raw IndexEntry,
            // which readRecord may leave null.
            int index = contentIndex.indexOf(id);
            if (index >= 0) {
    			result = dataStore.readRecord(index);
    		}
    	}
    	return result;
	}
	
	
	@Override
    public int describeContents() {
		return 0;
	}
	
	
	public final int getCategoryId() {
		return categoryId;
	}
	
	
	@Override
    public final boolean isContentBased() {
		return true;
	}
    
    public final byte[] getRawData() {
        // Set in initialize once rid and len parse; null before loading or when those properties
        // are missing.
        return rawData;
    }
	
	
	@Override
	public String toString() {
		// Example: name "Drugs" with ID 7 gives "Drugs(7)".
		return super.toString() + "(" + categoryId + ")";
	}
	
	
	@Override
	public void writeToParcel(Parcel outParcel, int flags) {
		// Base fields go first and categoryId last, the order the Parcel constructor reads them.
		super.writeToParcel(outParcel, flags);
		outParcel.writeInt(categoryId);
	}


    public final boolean isSqlReady(Context ctx) {
        if (loadState == LoadState.not_loaded) {
            initialize(ctx);
        }
        
        boolean result = false;
        // A failed load is logged and reported as not ready. Otherwise the result is whether
        // initialize found the ct table and its resource.
        if (loadState == LoadState.load_failure) {
            Log.i("ub", "load fail");
        } else {
            result = hasSqlData;
        }
        return result;
    }

    
    public final String getDbPath(Context ctx) {
        if (loadState == LoadState.not_loaded) {
            initialize(ctx);
        }
        // Returns null after a failed load. After a successful one it may still be null when no
        // version entry was found, or it may point to a file without a ct table.
        return (loadState == LoadState.load_failure) ? null : dbPath;
    }

}
