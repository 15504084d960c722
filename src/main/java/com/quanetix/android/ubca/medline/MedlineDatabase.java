/*
 * Keeps recent items, favorites and saved search forms in a SQLite file, medline.db, under the
 * app's base data directory. Each row is keyed by a MedlineDBSavable's key and stores its type,
 * serialized params, a millisecond timestamp string and a form page number. load and loadSorted
 * rebuild Citation, SearchData or SearchFormData objects from those columns. Every public method
 * opens the database read-write and closes it before returning, so no connection is held between
 * calls. Saves can trim the recent table and start a favorites sync, and removals can record the
 * dropped entry in the UnfavoritedStore.
 */
package com.quanetix.android.ubca.medline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.UnfavoritedStore;
import com.quanetix.android.ubca.sync.FavoritesSync;

import java.io.File;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

// SQL db for recent and favorite articles and search forms
public final class MedlineDatabase
{
	/**
	 * Shared instance; it is dropped and rebuilt when the database file no longer exists.
	 */
	private static MedlineDatabase instance = null;
	private Context c;
	/**
	 * Stays null when the data directory could not be created; openDatabase then returns null and
	 * every method returns early.
	 */
	private File dbFile = null;
	
	/**
	 * Returns the cached instance unless medline.db is gone, in which case a new instance is built
	 * so the constructor recreates the file and its tables.
	 */
	public static MedlineDatabase getInstance(Context c) {
		// The path from getBaseDataDir is concatenated directly, so it must already end with a
		// separator.
		if (!new File(UBActivity.getBaseDataDir(c) + "medline.db").exists())
			instance = null;
			
		if (instance == null)
			instance = new MedlineDatabase(c, UBActivity.getBaseDataDir(c));
		return instance;
	}

	/**
	 * Creates the directory if needed and, only when medline.db is absent, the three tables with
	 * the same five-column layout; an existing file is used as it is. recordStore is fetched only
	 * when the directory exists or could be made.
	 */
	private MedlineDatabase(Context c, String path)
	{
		this.c = c;
		
		boolean success = true;
		File file = new File(path);
		if (!file.exists()) {
			success = file.mkdirs();
		}
		if (success) {
			dbFile = new File(path + "medline.db");
			if (!dbFile.exists()) {
				// Create database and tables
				String colStart = " (";
				String colEnd = ");";
				String colIsStrng = " STRING";
				String colIsInt = " INTEGER";
				String colIsStrngPrimary = " STRING PRIMARY KEY";
				String colComma = ", ";

				// Produces " (key_string STRING PRIMARY KEY, type STRING, params STRING, date
				// STRING, form_page INTEGER);", which is appended to each CREATE TABLE statement.
				String createTable =
					colStart +
					ColumnName.key_string.name() + colIsStrngPrimary + colComma +
					ColumnName.type + colIsStrng + colComma +
					ColumnName.params + colIsStrng + colComma +
					ColumnName.date.name() + colIsStrng + colComma +
					ColumnName.form_page.name() + colIsInt +
					colEnd;

				SQLiteDatabase sqlDB = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				TableName[] tableNames = TableName.values();
				for (TableName t : tableNames) {
					sqlDB.execSQL("CREATE TABLE IF NOT EXISTS " + t.name() + " " + createTable);
				}
				sqlDB.close();
			}
			
			recordStore = UnfavoritedStore.getInstance(c);
		}
	}
	
	/**
	 * Returns null when dbFile was never set or the open fails, logging the SQLite error; callers
	 * must check for null.
	 */
	private SQLiteDatabase openDatabase()
	{
		SQLiteDatabase sqlDB = null;
		try {
			if (dbFile != null) {
				sqlDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (SQLiteException e) {
			Log.e("ub", "MedlineDB.getSQLDB, " + e);
		}
		return sqlDB;
	}
	
	/**
	 * Null-pointer and SQLite errors are logged and give a null cursor, which callers treat as no
	 * rows.
	 */
	private static Cursor query(SQLiteDatabase sqlDB, String theTable, String[] colsToReturn, String selection,
								String[] selectionArgs)
	{
		Cursor c = null;
		try {
			c = sqlDB.query(theTable, colsToReturn, selection, selectionArgs, null, null, null);
		} catch (NullPointerException e) {
			Log.e("ub", "MedlineDB query " + e.toString());
		} catch (SQLiteException e) {
			Log.i("ub", "MedlineDB query " + e.toString());
		}
		return c;
	}
	
	/**
	 * Saves with the current time and always starts a sync.
	 */
	public void save(MedlineDBSavable entry, boolean isFavorite) {
		saveEntry(entry, isFavorite, null, true);
	}
	
	/**
	 * Writes one entry under savable.getKey() and replaces any row with that key; a null or empty
	 * key is ignored. Search forms go to search_forms, and anything else goes to favorites or
	 * recent according to the flag.
	 */
	public void saveEntry(MedlineDBSavable savable, boolean isFavorite,
						  String timeStamp, boolean doSync) {
		Cursor cursor = null;
		SQLiteDatabase sqlDb = null;
		String key = savable.getKey();
		if (key == null || key.length() == 0)
			return;
		
		sqlDb = openDatabase();
		if (sqlDb == null)
			return;

		try {
			String table;
			boolean checkSize;
			
			switch (savable.getType()) {
				default:
					table = (isFavorite) ? TableName.favorites.name() : TableName.recent.name();
					// Only the recent list is capped; favorites and search forms grow without
					// limit.
					checkSize = !isFavorite;
					break;

				case search_form:
					checkSize = false;
					table = TableName.search_forms.name();
					break;
			}
			
			// Delete oldest record if list too large
			if (checkSize) {
				cursor = query(sqlDb, table, new String[]{ColumnName.date.name()}, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int count = cursor.getCount();
					// At 100 or more rows, the smallest timestamp is found and every row with that
					// date string is deleted before the write. For example, with 100 rows dated 5
					// to 104, the row dated 5 goes, and a new key leaves 100 rows while an updated
					// key leaves 99.
					if (count >= 100) {
						long oldTimestamp = Long.MAX_VALUE;
						String colStr = "";
						for (int i = 0; i < count; ++i) {
							colStr = cursor.getString(0);
							// Stored dates must parse as longs; a non-numeric one throws
							// NumberFormatException out of this method.
							long thisTimestamp = Long.parseLong(colStr);
							if (thisTimestamp < oldTimestamp)
								oldTimestamp = thisTimestamp;
							cursor.moveToNext();
						}
						// Delete record
						sqlDb.delete(table,
							ColumnName.date.name() + "='" + oldTimestamp + "'", null);
					}
					cursor.close();
					cursor = null;
				}
			}
			
			// Store data
			String keyCol = ColumnName.key_string.name();
			String typeCol = ColumnName.type.name();
			String paramsCol = ColumnName.params.name();
			String dateCol = ColumnName.date.name();
			String formPageCol = ColumnName.form_page.name();
			String typeStr = savable.getType().name();
			String paramsStr = savable.serialize();
			
			// A null timestamp is replaced by the current time in milliseconds, stored as a
			// decimal string.
			if (timeStamp == null)
				timeStamp = "" + System.currentTimeMillis();
			int formPagePosition = savable.getPosition();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(keyCol, key);
			contentValues.put(typeCol, typeStr);
			contentValues.put(paramsCol, paramsStr);
			contentValues.put(dateCol, timeStamp);
			contentValues.put(formPageCol, formPagePosition);

			// Update existing record
			String keyAndStatus = keyCol + "=?";
			boolean exists = false;
			// Checks for the key first to choose between update and insert, because key_string is
			// the primary key and a second insert with it would be rejected.
			cursor = query(sqlDb, table, new String[]{ "*" }, keyCol + "=?", new String[]{ key });
			if (cursor != null) {
				cursor.moveToFirst();
				exists = (cursor.getCount() > 0);
			}
			if (exists) {
				sqlDb.update(table, contentValues, keyAndStatus, new String[]{ key });
			}
			// Create new record
			else {
				sqlDb.insert(table, null, contentValues);
			}
			if (doSync) {// Start sync
				FavoritesSync.getInstance(c).syncAsync(null);
			}
			
		} finally {
			if (cursor != null)
				cursor.close();
			if (sqlDb != null)
				sqlDb.close();
		}
	}

	/**
	 * Receives entries removed with saveRecord set to true; it is assigned in the constructor.
	 */
	private UnfavoritedStore recordStore;
	
	/**
	 * Deletes the row with the given key from the table chosen as in saveEntry. When saveRecord is
	 * true, the entry loaded beforehand is handed to recordStore; if no row existed, that entry is
	 * null.
	 */
	public void remove(SavableType type, String key, boolean isFavorite, boolean saveRecord)
	{
		SQLiteDatabase sqlDb = null;
		sqlDb = openDatabase();
		if (sqlDb == null)
			return;

		try {
			String table;
			
			switch (type) {
				default:
					table = (isFavorite) ? TableName.favorites.name() : TableName.recent.name();
					break;
	
				case search_form:
					table = TableName.search_forms.name();
					break;
			}
	
			// This must come before the delete, while the row still exists; load opens its own
			// connection alongside this one.
			MedlineDBSavable entry = load(type, key, isFavorite);
			sqlDb.delete(table, ColumnName.key_string.name() + "=?", new String[]{ String.valueOf(key) });
			if (saveRecord) {
				recordStore.addArticle(entry);
			}
		} finally {
			if (sqlDb != null) {
				sqlDb.close();
			}
		}
	}
	
	/**
	 * Removes the entry and always records it in the UnfavoritedStore.
	 */
	public void delete(SavableType type, String key, boolean isFavorite)
	{
		remove(type, key, isFavorite, true);
	}
	
	/**
	 * Returns the stored entry for the key, or null when there is no such row, the database cannot
	 * be opened, or parsing fails. The type argument, not the stored type column, chooses the
	 * table and whether a Citation, SearchData or SearchFormData is built.
	 */
	public MedlineDBSavable load(SavableType type, String key, boolean isFavorite)
	{
		Cursor cursor = null;
		SQLiteDatabase sqlDb = null;
		MedlineDBSavable entry = null;
		sqlDb = openDatabase();
		if (sqlDb == null)
			return null;

		try {
			String table;
			
			switch (type) {
				default:
					table = (isFavorite) ? TableName.favorites.name() : TableName.recent.name();
					break;
	
				case search_form:
					table = TableName.search_forms.name();
					break;
			}
	
			String keyCol = ColumnName.key_string.name();
			String paramsCol = ColumnName.params.name();
			String dateCol = ColumnName.date.name();
			String formPageCol = ColumnName.form_page.name();
	
			cursor = query(sqlDb, table, new String[]{ "*" }, keyCol + "=?", new String[]{ String.valueOf(key) });
	
			// The finally block still closes the database on this early return.
			if (cursor == null) return null;
			
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				String params = cursor.getString(cursor.getColumnIndexOrThrow(paramsCol));
				String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(dateCol));
				String formPage = cursor.getString(cursor.getColumnIndexOrThrow(formPageCol));
				long theTimestamp = Long.parseLong(timestamp);
				
				switch (type) {
					default:
						break;
							
					case citation:
						entry = new Citation(params, theTimestamp);
						break;
					
					case search: { // Key is passed in
						// form_page comes back as a string and is parsed, so a stored 3 is read as
						// "3" and becomes 3; the key becomes the search label.
						SearchData data = new SearchData(params, theTimestamp, Integer.parseInt(formPage));
						entry = data;
						data.setLabel(key);
					} break;
						
					case search_form:
						entry = new SearchFormData(key, params);
						break;
				}
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (sqlDb != null) sqlDb.close();
		}
		
		return entry;
	}
	
	/**
	 * Loads recent or favorite entries, newest first.
	 */
	public void loadAll(Vector list, boolean isFav) {
		loadSorted(list, isFav, null);
	}
	
	/**
	 * Appends every citation and search row from recent or favorites to the list, then sorts the
	 * whole list, including entries already in it, with sorter or newest-first by default. A parse
	 * failure ends the loop and leaves the rows read so far unsorted.
	 */
	public void loadSorted(Vector list, boolean isFavorite, Comparator sorter)
	{
		Cursor cursor = null;
		SQLiteDatabase sqlDB = null;
		sqlDB = openDatabase();
		if (sqlDB == null)
			return;

		try {
			String table = (isFavorite) ? TableName.favorites.name() : TableName.recent.name();
			String keyCol = ColumnName.key_string.name();
			String typeCol = ColumnName.type.name();
			String paramsCol = ColumnName.params.name();
			String dateCol = ColumnName.date.name();
			String formPageCol = ColumnName.form_page.name();
	
			cursor = query(sqlDB, table, new String[]{ "*" }, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				for (int i = 0; i < count; ++i) {
					String key = cursor.getString(cursor.getColumnIndexOrThrow(keyCol));
					String type = cursor.getString(cursor.getColumnIndexOrThrow(typeCol));
					// valueOf throws IllegalArgumentException for an unknown type name, which is
					// caught below.
					SavableType savableType = SavableType.valueOf(type);
					String params = cursor.getString(cursor.getColumnIndexOrThrow(paramsCol));
					String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(dateCol));
					String formPage = cursor.getString(cursor.getColumnIndexOrThrow(formPageCol));
					long theTimestamp = Long.parseLong(timestamp);
					
					MedlineDBSavable entry = null;
					switch (savableType) {
						default: break;
							
						case citation:
							entry = new Citation(params, theTimestamp);
							break;
						
						case search: {	// Key is used as the label
							SearchData searchData = new SearchData(params, theTimestamp, Integer.parseInt(formPage));
							searchData.setLabel(key);
							entry = searchData;
						} break;
					}
					
					if (entry != null) {
						list.add(entry);
					}
					cursor.moveToNext();
				}
				
				Collections.sort(list, (sorter == null) ? new SavableDateComparator(this) : sorter);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (sqlDB != null)
				sqlDB.close();
		}
	}
	
	/**
	 * Returns true when the favorites table holds a row with the key.
	 */
	public boolean isFavorite(String key, boolean isFavorite)
	{
		Cursor cursor = null;
		SQLiteDatabase sqlDb = null;
		sqlDb = openDatabase();
		if (sqlDb == null)
			return false;

		try {
			boolean itIs = false;
			String table = TableName.favorites.name();
			String keyCol = ColumnName.key_string.name();
	
			cursor = query(sqlDb, table, new String[]{ "*" }, keyCol + "=?", new String[]{ String.valueOf(key) });
	
			if (cursor != null) {
				cursor.moveToFirst();
				itIs = cursor.getCount() > 0;
			}
			return itIs;
		} finally {
			if (cursor != null)
				cursor.close();
			if (sqlDb != null)
				sqlDb.close();
		}
	}
	
	// Loads the favorites into the list and drops entries older than the given time
	public void removeOlderThan(Vector citations, boolean isFavorite, long time)
	{
		// An entry is dropped only when its timestamp is strictly before time; with time 1000, an
		// entry at 999 goes and one at 1000 stays.
		Date oldestDate = new Date(time);
		loadAll(citations, true);
		for (int i = 0; i < citations.size(); ++i) {
			MedlineDBSavable citation = (MedlineDBSavable)citations.get(i);
			if (oldestDate.after(new Date(citation.getTimestamp()))) {
				citations.remove(i);
				// Stepping back keeps the index on the element that shifted into the removed slot.
				--i;
			}
		}
	}
	
	/**
	 * Counts the rows in the recent table by querying them all; returns 0 if the database cannot
	 * be opened.
	 */
	public int getRecentCount(boolean haFavs)
	{
		Cursor cursor = null;
		SQLiteDatabase sqlDb = null;
		sqlDb = openDatabase();
		if (sqlDb == null)
			return 0;

		try {
			int count = 0;
			String table = TableName.recent.name();
			
			cursor = query(sqlDb, table, new String[]{ "*" }, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getCount();
			}
			return count;
		} finally {
			if (cursor != null)
				cursor.close();
			if (sqlDb != null)
				sqlDb.close();
		}
	}
}
