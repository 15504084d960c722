/*
 * Keeps the list of content categories in a per-user SQLite file, "cats.db", which holds a single
 * "cats" table, and answers lookups by name, by code or by contained record. The constructor
 * creates the folder, the file and the table when they are missing. It then loads every row into
 * two in-memory maps: name to category, and code to name. getInstance hands out one shared
 * instance and rebuilds it when the file is gone. When the maps miss, each call opens the file
 * itself, queries through query() and turns rows into categories with readCategory().
 * findIndexRecords instead opens each category's own database to turn record ids into titled index
 * records.
 */
package com.quanetix.android.ubca.category;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.PageId;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.utility.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class CategoriesDatabase {

    /**
     * Shared instance returned by getInstance; it is reset to null whenever the data file is
     * missing, so the next call builds a fresh one.
     */
    private static CategoriesDatabase instance = null;

    /**
     * Filled only in the constructor and keyed by category name, so a later row with the same name
     * replaces an earlier one.
     */
    private HashMap<String, ContentCategory> categoriesByName;
    /**
     * Maps a category id to its name, so findByCode can reach categoriesByName without a query.
     */
    private SparseArray<String> namesByCode;
    /**
     * Stays null if the data folder can neither be found nor created; every method that opens the
     * database checks it first.
     */
    private File file;


    private CategoriesDatabase(String dataPath) {
        this.categoriesByName = new HashMap<String, ContentCategory>();
        this.namesByCode = new SparseArray<String>();

        boolean dbExists = true;
        File f = new File(dataPath);
        // If mkdirs fails, nothing else runs: the maps stay empty and file stays null.
        if (!f.exists())
            dbExists = f.mkdirs();
        if (dbExists) {
            this.file = new File(dataPath + "cats.db");
            // The table is created only for a new file; an existing file is expected to hold it
            // already.
            if (!this.file.exists()) {
                // create it
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.file, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "cats" + " ("
                        + CategoryColumn.name.name() + " STRING, "
                        + CategoryColumn.version.name() + " INTEGER, "
                        + CategoryColumn.catcode.name() + " INTEGER, "
                        + CategoryColumn.metaid.name() + " INTEGER, "
                        + CategoryColumn.cattype.name() + " INTEGER);");
                db.close();
            }

            SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                Cursor cursor = query(db, new String[]{"*"}, null);
                // The catch covers a null cursor left by query() after an SQLite error; in that
                // case the maps stay empty.
                try {
                    cursor.moveToFirst();
                    int numRows = cursor.getCount();

                    // The row count is read once and the cursor is moved by hand, because
                    // readCategory reads whichever row the cursor is on.
                    for (int jnx = 0; jnx < numRows; jnx++) {
                        // A zero code and a null name make readCategory take both values from the
                        // row.
                        ContentCategory category = (ContentCategory) readCategory(cursor, 0, null);
                        String name = category.getName();
                        this.categoriesByName.put(name, category);
                        this.namesByCode.put(category.getCategoryId(), name);

                        cursor.moveToNext();
                    }
                    cursor.close();

                } catch (NullPointerException e) {
                    Log.e("ub", "CategoriesDB<init>: " + e);

                }
                db.close();
            }

        }
    }

    /**
     * Queries the "cats" table with no ordering and returns null instead of throwing when db is
     * null or SQLite reports an error, so callers must check the result or catch the null pointer
     * that follows.
     */
    private static Cursor query(SQLiteDatabase db, String[] projection, String where) {
        Cursor cursor = null;
        try {
            cursor = db.query("cats", projection, where, null, null, null, null);

        } catch (NullPointerException npe) {
            Log.e("ub", "DB query " + npe.toString());

        } catch (SQLiteException e) {
            Log.i("ub", "DB query " + e.toString());

        }
        return cursor;
    }

    /**
     * Builds a category from the cursor's current row; a positive pCode replaces the stored
     * catcode and a non-null pName replaces the stored name. For example, pCode 12 with a row
     * holding catcode 0 gives a category with code 12.
     */
    private static ContentCategory readCategory(Cursor cursor, int pCode, String pName) {
        String name = (pName == null) ? cursor.getString(cursor.getColumnIndexOrThrow(CategoryColumn.name.name())) : pName;
        int version = cursor.getInt(cursor.getColumnIndexOrThrow(CategoryColumn.version.name()));
        int metaid = cursor.getInt(cursor.getColumnIndexOrThrow(CategoryColumn.metaid.name()));
        int code = (pCode > 0) ? pCode : cursor.getInt(cursor.getColumnIndexOrThrow(CategoryColumn.catcode.name()));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(CategoryColumn.cattype.name()));

        return (ContentCategory) Category.createCategory(name, version, code, metaid, type);
    }

    public static CategoriesDatabase getInstance(Context context) {
        // The data folder depends on the creator id, so each creator gets its own file.
        String userDir = AppSettings.getCreatorId(context);
        String dataPath = UBActivity.getDataDirPath(context.getString(R.string.base_data_dir), userDir);

        File f = new File(dataPath + "cats.db");
        // A deleted file drops the cached instance, and the new constructor then recreates the
        // empty table.
        if (!f.exists())
            instance = null;
        if (instance != null) {
            File file = instance.file;
            if (file == null || !file.getAbsolutePath().equals(f))
                instance = null;
        }
        if (instance == null) {
            instance = new CategoriesDatabase(dataPath);
        }
        return instance;
    }

    /**
     * Use pList to collect for listing or null if it should just return a count of records
     *
     * @param context          the current context
     * @param pList            the list to add to or null
     * @param includeHiddenOut controls if hidden categories should be placed in the list
     * @return a count of records
     */
    public final int collectListItems(Context context, Vector pList, boolean includeHiddenOut) {
        int recCount = 0;
        SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            Cursor cursor = query(db, new String[]{"*"}, null);
            try {
                cursor.moveToFirst();
                int numRows = cursor.getCount();

                for (int jnx = 0; jnx < numRows; jnx++) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(CategoryColumn.name.name()));
                    // When includeHiddenOut is false every row counts; when it is true, rows whose
                    // name has a "HID" entry in the resource database are left out of both the
                    // count and the list.
                    boolean putMe = (!includeHiddenOut) || !ResourceDB.getInstance(context).exists(context, name, "HID");
                    if (putMe) {
                        if (pList != null)
                            pList.add(readCategory(cursor, 0, null));
                        recCount++;
                    }

                    cursor.moveToNext();
                }
            } catch (NullPointerException e) {
                Log.e("ub", "collectListModelItems: " + e);
            }
            // If the query failed, cursor is null and there is nothing to close.
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return recCount;
    }

    /**
     * Finds category based on portal id
     *
     * @param catId the category code
     * @return the category, or null if none is found
     */
    public final ContentCategory findByCode(int catId) {
        ContentCategory retVal = null;
        // The cache is used only for positive codes loaded by the constructor; any other code,
        // including zero or a negative one, is looked up in the file.
        if (catId > 0 && this.namesByCode.indexOfKey(catId) >= 0) {
            String name = this.namesByCode.get(catId);
            retVal = (ContentCategory) this.categoriesByName.get(name);

        } else {
            SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                String where = "" + CategoryColumn.catcode.name() + "=" + catId;
                Cursor cursor = query(db, new String[]{"*"}, where);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int numRows = cursor.getCount();
                    if (numRows > 0) {
                        // Passing catId makes the returned code match the one asked for, as long
                        // as it is positive.
                        retVal = (ContentCategory) readCategory(cursor, catId, null);
                    }
                    cursor.close();
                }
                db.close();
            }
        }
        return retVal;
    }

    public final ContentCategory findCategory(Context context, int catId, String url) {
        ContentCategory retVal = null;
        // First looks for a category whose name equals url, escaped as an SQL string literal; a
        // hit returns at once.
        if (url != null && url.length() > 0) {
            SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                String where = "" + CategoryColumn.name.name() + "=" + DatabaseUtils.sqlEscapeString(url);
                Cursor cursor = query(db, new String[]{"*"}, where);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int numRows = cursor.getCount();
                    if (numRows > 0) {
                        retVal = (ContentCategory) readCategory(cursor, 0, null);
                        cursor.close();
                        db.close();
                        return retVal;

                    }
                    cursor.close();
                }
                db.close();
            }
        }
        // Otherwise every row is scanned in table order, and the first category whose hasEntry
        // accepts catId is returned; the cursor and database are closed before each early return
        // so they are not left open.
        if (catId > 0) {
            SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                Cursor cursor = query(db, new String[]{"*"}, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int numRows = cursor.getCount();
                    for (int jnx = 0; jnx < numRows; jnx++) {
                        ContentCategory category = (ContentCategory) readCategory(cursor, 0, null);
                        if (category.hasEntry(context, catId)) {
                            cursor.close();
                            db.close();
                            return category;
                        }

                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                db.close();
            }
        }
        // retVal is still null here when neither search matched.
        return retVal;
    }

    public final Collection<IndexRecord> findIndexRecords(Context context, Collection<Integer> idList) {
        ArrayList<IndexRecord> indexRecords = new ArrayList<IndexRecord>();
        // Ids already resolved by an earlier category; used both to shrink later queries and to
        // keep a single record per id.
        final SparseArray<Integer> foundIds = new SparseArray<Integer>();

        // Categories come from the in-memory cache in HashMap order, so which category wins for an
        // id held by two of them is not fixed.
        Collection<ContentCategory> categories = this.categoriesByName.values();
        for (ContentCategory category : categories) {
            boolean sqlReady = category.isSqlReady(context);
            // allHit stays true only if every id in idList was already found before this category,
            // and then the loop stops.
            boolean allHit = true;
            Iterator<Integer> itt = idList.iterator();
            if (sqlReady) {
                String where = "";
                // Builds one OR clause from the ids still missing; for example, ids 5 and 7 give
                // "name='5' OR name='7' OR ".
                while (itt.hasNext()) {
                    int recId = itt.next();
                    if (foundIds.indexOfKey(recId) < 0) {
                        where += "name='" + recId + "' OR ";
                        allHit = false;
                    }
                }

                if (where.length() > 0) {
                    where = where.substring(0, where.length() - 4);
                    // Each category's own database is opened read-only, and the finally block
                    // closes it even when the query fails.
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(category.getDbPath(context), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                    try {
                        Cursor cursor = db.query("ct", new String[]{"*"}, where, null, null, null, null);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int numRows = cursor.getCount();
                            for (int jnx = 0; jnx < numRows; jnx++) {
                                String val = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                                // The name column must hold a decimal integer, because it is
                                // parsed to mark the id as found.
                                int found = Integer.parseInt(val);
                                foundIds.put(found, found);
                                indexRecords.add(new IndexRecord(new PageId(val), category, title, 0L));
                                cursor.moveToNext();
                            }
                            cursor.close();
                        }
                    } catch (SQLiteException e) {
                        Log.e("ub", "CategoriesDB.findIndexRecords(): " + e);

                    } finally {
                        db.close();
                    }
                }
            } else {
                // Categories without an SQL-ready database are asked one id at a time through
                // getTitle; a null title leaves that id for later categories.
                while (itt.hasNext()) {
                    int id = itt.next();
                    if (foundIds.indexOfKey(id) < 0) {
                        String result = category.getTitle(context, id);
                        if (result != null) {
                            foundIds.put(id, id);
                            indexRecords.add(new IndexRecord(new PageId(id), category, result, 0L));
                        }
                        allHit = false;
                    }
                }
            }
            if (allHit)
                break;

        }
        return indexRecords;
    }

    public final void collectAbstracts(Context context, ArrayList<String> list) {
        Vector<Category> items = new Vector<Category>();
        // Passing false for includeHiddenOut means no category is skipped.
        collectListItems(context, items, false);
        for (Category item : items) {
            if (item instanceof ContentCategory) {
                // Categories without an "abt" property add nothing.
                String val = ((ContentCategory) item).getPropertyValue(context, "abt");
                if (val != null)
                    list.add(val);
            }
        }
    }

    public final void collectSearchItems(Context context, HashMap<String, InAppBilling> data, String term) {
        SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            // Only name and code are read. Each row becomes an InAppBilling built with the search
            // term, and only the ready ones are kept, keyed by name, so a repeated name keeps the
            // last one.
            Cursor cursor = query(db, new String[]{CategoryColumn.name.name(), CategoryColumn.catcode.name()}, null);
            try {
                cursor.moveToFirst();
                int numRows = cursor.getCount();

                for (int jnx = 0; jnx < numRows; jnx++) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(CategoryColumn.name.name()));
                    int portalId = cursor.getInt(cursor.getColumnIndexOrThrow(CategoryColumn.catcode.name()));
                    InAppBilling iab = new InAppBilling(context, name, portalId, term);
                    if (iab.isReady()) {
                        data.put(name, iab);
                    }
                    cursor.moveToNext();
                }
                cursor.close();

            } catch (NullPointerException e) {
                Log.e("ub", "collectCategorySearchItems: " + e);

            }
            db.close();
        }
    }

    public final void nullOutVersion(ContentCategory category) {
        SQLiteDatabase db = null;
        try {
            if (this.file != null)
                db = SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            String where = "" + CategoryColumn.name.name() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(category.getName()));
            // Reads the current version first and skips the update if the row already holds -1. A
            // null file or a failed query leaves db or cursor null, and the null pointer that
            // follows is caught and logged.
            Cursor cursor = query(db, new String[]{CategoryColumn.version.name()}, where);

            cursor.moveToFirst();
            int numRows = cursor.getCount();
            if (numRows > 0) {
                int vers = cursor.getInt(cursor.getColumnIndexOrThrow(CategoryColumn.version.name()));
                if (vers == -1)
                    return;
            }

            final ContentValues cv = new ContentValues();
            cv.put(CategoryColumn.version.name(), -1);
            // With no matching row the update changes nothing.
            db.update("cats", cv, where, null);

        } catch (NullPointerException npe) {
            Log.i("ub", "nullOutVersion " + npe.toString());

        } catch (SQLiteException e) {
            Log.i("ub", "nullOutVersion " + e.toString());

        } finally {
            if (db != null)
                db.close();
        }
    }

    public final ContentCategory getFirstCategory(int catId) {
        ContentCategory retVal = null;
        // Returns whichever category the HashMap iterator yields first, or null when the cache is
        // empty.
        if (this.categoriesByName.size() > 0) {
            Iterator<ContentCategory> iit = this.categoriesByName.values().iterator();
            if (iit.hasNext())
                retVal = iit.next();
        }
        return retVal;
    }

    public final ContentCategory getCategoryByName(String name) {
        ContentCategory retVal = null;
        // The cache is checked first; a name not loaded at startup is looked up in the file and
        // passed through as the category's name.
        if (name != null && this.categoriesByName.containsKey(name))
            retVal = this.categoriesByName.get(name);
        else {
            SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                String where = "" + CategoryColumn.name.name() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
                Cursor cursor = query(db, new String[]{"*"}, where);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int numRows = cursor.getCount();
                    if (numRows > 0)
                        retVal = (ContentCategory) readCategory(cursor, 0, name);

                    cursor.close();
                }
                db.close();
            }
        }
        return retVal;
    }

    public final int getCatCode(String name) {
        // The code always comes from the file, not the cache, and 0 is returned when the file is
        // missing or no row has that name.
        int retVal = 0;
        SQLiteDatabase db = this.file == null ? null : SQLiteDatabase.openDatabase(this.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            String where = "" + CategoryColumn.name.name() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
            Cursor cursor = query(db, new String[]{CategoryColumn.catcode.name()}, where);
            if (cursor != null) {
                cursor.moveToFirst();
                int numRows = cursor.getCount();
                if (numRows > 0)
                    retVal = cursor.getInt(cursor.getColumnIndexOrThrow(CategoryColumn.catcode.name()));
                cursor.close();
            }
            db.close();
        }
        return retVal;
    }
}
