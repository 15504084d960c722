package com.quanetix.android.ubca.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.ContentCategory;

import java.util.Vector;

/**
 * A class that is used to persist records in an sqlite database.
 * 
 *
 */
public abstract class RecordStore {

	/** The current context */
	protected Context context;

	public RecordStore(Context c) {
		this.context = c;
	}

	/**
	 * Gets the name of the table storing this records collection
	 * 
	 * @return the name of the table
	 */
	public abstract String getTableName();

	/**
	 * Gets the database name to be saved off as.
	 * 
	 * @return the database name
	 */
	public abstract String getDatabaseName();

	/**
	 * Saves the given record to this store's table if it is loaded.
	 * 
	 * @param inputRecord
	 *            the record to save
	 */
	public void saveToHistory(Record inputRecord) {
		if(inputRecord == null || !inputRecord.isLoaded()) return;

		//The Category
		Category c = inputRecord.getCategory(this.context);
		String category_name = (c != null) ? c.getName() : "";
		String recordTitle = inputRecord.getTitle(this.context);

		this.insertRecord(inputRecord, recordTitle, category_name);
	}

	/**
	 * Inserts a record into this store's table.
	 * 
	 * @param favoriteRecord
	 *            the record to save
	 */
	public final void insertRecord(Record favoriteRecord, String title, String category) {
		// Rows are keyed by code, toc and page parsed from the record URL; headingName is always
		// stored empty. Duplicates are not checked, so inserting the same record twice adds two
		// rows.
		if(favoriteRecord == null) return;

		SQLiteDatabase db = this.openDatabase();
		if(db != null) {
			PageId pageId = new PageId(favoriteRecord.getUrl());
			int code = pageId.getMajor();
			int toc = pageId.getMinor();
			String section_name = "";
			String page = pageId.getPageLabel();
			//Inserts the dictionaryMode entry if the inputRecord is an index record.
			String dictionaryMode = "";
			// dictionaryMode is "true" or "false" for index records and empty for all others,
			// which satisfies the NOT NULL column.
			if (favoriteRecord instanceof IndexRecord) {
				IndexRecord favoriteIndexRecord = (IndexRecord) favoriteRecord;
				//A dictionary mode
				boolean isDict = favoriteIndexRecord.isSectioned(this.context);
				dictionaryMode = isDict ? "true" : "false";
			}

			ContentValues article_values = new ContentValues();
			article_values.put("time", favoriteRecord.getTime());
			article_values.put("code", code);
			article_values.put("toc", toc);
			article_values.put("page", page);
			article_values.put("title", title);
			article_values.put("headingName", section_name);
			article_values.put("catName", category);
			article_values.put("dictionaryMode", dictionaryMode);

			db.insert(this.getTableName(), null, article_values);
			db.close();
		}		
	}

	/**
	 * Gets the number of records in the table
	 * @return the number of items in the given table
	 */
	public final int size() {
		try {
			SQLiteDatabase db = this.openDatabase();
			if(db != null) {
				String sql = "SELECT count(*) as size from " + this.getTableName();
				String[] args = new String[]{};
				Cursor c = db.rawQuery(sql, args);
				int s = 0; //size
				if (c.getCount() == 1) {
					c.moveToFirst();
					s = c.getInt(c.getColumnIndex("size"));
				}
				c.close();
				db.close();
				return s;
			}
		}
		catch(SQLiteException e) {
			Log.i("ub", e.getMessage());
		}
		return 0; //on failure, return zero as the size
	}

	/**
	 * Converts the current cursor row to a record.
	 * 
	 * @param context
	 *            the current context
	 * @param c
	 *            the cursor
	 * @return a Record
	 */
	private static Record rowToRecord(Context context, Cursor c) {
		int code = c.getInt(c.getColumnIndex("code"));
		int toc = c.getInt(c.getColumnIndex("toc"));
		//Reads page as a string, falling back to an integer value.
		String page = null;
		try {
			page = c.getString(c.getColumnIndexOrThrow("page"));
		} catch (Exception e) {
			//Do nothing, handled below.
		}
		try {
			page = (page == null) ? "" + c.getInt(c.getColumnIndexOrThrow("page")) : page;
		} catch (Exception e) {
			page = "0";
		}

		//The category
		String category_name = c.getString(c.getColumnIndex("catName"));
		String title = c.getString(c.getColumnIndex("title"));
		long time = c.getLong(c.getColumnIndex("time"));

		// Returns null when the stored category name no longer matches a known category, so
		// callers must skip null rows.
		ContentCategory categoryOld = CategoriesDatabase.getInstance(context).getCategoryByName(category_name);
		if(categoryOld != null) {

			//Get the type of object associated with the given code and toc
			return Record.createOfType(Record.typeOf(context, code, toc), new PageId(code, toc, page), categoryOld, title, time);	
		}

		return null;
	}

	/**
	 * Gets all the records in the table
	 * 
	 * @param context
	 *            the current context
	 * @return a vector of all items in this collection
	 */
	public final Vector getAll(Context context) {
		Vector records = new Vector();

		SQLiteDatabase db = this.openDatabase();
		if(db != null) {
			Cursor cursor = null;
			try {
				cursor = db.query(this.getTableName(), new String[] { "time",
						"code", "toc", "page", "title", "headingName",
						"catName", "dictionaryMode" }, // which columns to return
						null, null, // where claus, where args
						null, // Group by
						null, // having
						"time DESC"); // order by

				while (cursor.moveToNext()) {
					Record xent = rowToRecord(context, cursor);
					if(xent != null) records.add(xent);
				}

				cursor.close();
			} catch (SQLException e) {
				Log.e("ub", "Exception on query" + e.toString());
			}

			db.close();
		}

		return records;
	}

	/**
	 * Gets the set of records in this collection since the given time.
	 * 
	 * @param context
	 *            current context
	 * @param time
	 *            the time since to get records
	 * @return a list of all records in this collection since the given time.
	 */
	public final Vector getSince(Context context, long time) {
		Vector records = new Vector();

		SQLiteDatabase db = this.openDatabase();
		if(db != null) {
			Cursor cursor = null;
			try {
				cursor = db.query(this.getTableName(), new String[] { "time",
						"code", "toc", "page", "title", "headingName",
						"catName", "dictionaryMode" }, // which columns to return 
						"time >= ?", // where claus
						new String[] { "" + time }, // where args 
						null, // Group by
						null, // having
						"time DESC"); // order by
				while (cursor.moveToNext()) {
					Record xent = rowToRecord(context, cursor);
					if(xent != null) {
						records.add(xent);
					}
				}
				cursor.close();
			} catch (SQLException e) {
				Log.e("ub", "Exception on query" + e.toString());
			}
			db.close();
		}

		return records;
	}

	/**
	 * Updates the given record modification time. 
	 * @param record the record to update
	 * @param time the new time to update to
	 */
	public final void updateTime(Record record, long time) {
		if (record == null) return;

		SQLiteDatabase db = this.openDatabase();
		if (db != null) {
			PageId pid = new PageId(record.getUrl());
			int fcode = pid.getMajor();
			int ftoc = pid.getMinor();
			String fpage = pid.getPageLabel();
			ContentValues article_values = new ContentValues();
			article_values.put("time", time);
			db.update(this.getTableName(), article_values, "code=" + fcode
					+ " and toc=" + ftoc + " and page=?",
					new String[] { fpage });
			db.close();
		}
	}

	/**
	 * Checks if the given record is contained in this record collection
	 * 
	 * @param context
	 *            the current context
	 * @param record
	 *            the record to check for
	 * @return whether this collection contains the given record.
	 */
	public final boolean containsRecord(Context context, Record record) {
		boolean contains = false;

		SQLiteDatabase db = this.openDatabase();
		if (db != null && record != null) {
			Cursor cursor = null;
			try {
				cursor = db.query(this.getTableName(), new String[] { "time",
						"code", "toc", "page", "title", "headingName",
						"catName", "dictionaryMode" }, // which columns to return
						null, null, // where claus, where args
						null, // Group by
						null, // having
						"time DESC"); // order by
				while (cursor.moveToNext()) {
					Record xent = rowToRecord(context, cursor);
					if (record.isSameAs(xent)) {
						contains = true;
						break;
					}
				}
				cursor.close();
				db.close();
			} catch (SQLException e) {
				Log.e("ub", "Exception on query" + e.toString());
			}
		}

		return contains;
	}

	/**
	 * Opens this records sqlite database
	 * 
	 * @return the opened database
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		// Open failures are swallowed and yield null, which callers check.
		try {
			db = this.context.openOrCreateDatabase(this.getDatabaseName(), Context.MODE_PRIVATE, null);
		} catch (Exception e) {
		}

		if (db != null) {
			try {
				// The NOT NULL text columns mean inserts must supply title, headingName, catName
				// and dictionaryMode.
				db.execSQL(new StringBuilder("")
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(this.getTableName())
				.append("(time LONG, ")
				.append("code INTEGER, ")
				.append("toc INTEGER, ")
				.append("page STRING, ")
				.append("title TEXT NOT NULL, ")
				.append("headingName TEXT NOT NULL, ")
				.append("catName TEXT NOT NULL, ")
				.append("dictionaryMode TEXT NOT NULL);")
				.toString());

			} catch (Exception e) {
				Log.i("ub", e.toString());
			}
		}
		return db;
	}

	/**
	 * Deletes all rows with the given code
	 * 
	 * @param favcode
	 *            the code of the rows to be removed.
	 */
	public final void removeByCode(int favcode) {
		SQLiteDatabase db = this.openDatabase();
		db.delete(this.getTableName(), "code" + "=" + favcode, null);

		db.close();
	}

	/**
	 * Deletes the given record
	 * 
	 * @param record
	 *            the record to remove
	 */
	public void removeRecord(Record record) {
		SQLiteDatabase db = this.openDatabase();
		PageId pid = new PageId(record.getUrl());
		int fcode = pid.getMajor();
		int ftoc = pid.getMinor();
		String fpage = pid.getPageLabel();
		db.delete(this.getTableName(), "code=" + fcode + " AND toc=" + ftoc
				+ " AND page=?", new String[] { fpage });
		db.close();
	}

	/**
	 * Deletes all rows
	 */
	public final void removeAll() {
		SQLiteDatabase db = this.openDatabase();
		db.delete(this.getTableName(), null, null);
		db.close();
	}
}
