/*
 * Keeps items the user removed from favorites as rows of an encoded id and a time in
 * UNFAVORITED_TABLE of favorites.db. addArticle and addRecord stamp the item with the current
 * time, encode it through FavoritesSync, insert a row, then start an asynchronous sync, while
 * getIdsSince reads the ids back newest first. One shared instance serves all callers and opens a
 * fresh connection on each call.
 */
package com.quanetix.android.ubca.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.sync.FavoritesSync;

import java.util.ArrayList;

public final class UnfavoritedStore {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static UnfavoritedStore instance = null;
	
	private Context context;
	
	private UnfavoritedStore(Context c) {
		this.context = c;
	}
	
	/**
	 * The context from the first call is kept, and contexts passed to later calls are ignored.
	 */
	public static UnfavoritedStore getInstance(Context c) {
		if (UnfavoritedStore.instance == null) {
			UnfavoritedStore.instance = new UnfavoritedStore(c);
		}
		return UnfavoritedStore.instance;
	}
	
	   /**
     * Opens the unfavorited sqlite database, creating the table if needed
     * @return the opened database
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            // If opening fails, null is returned, and addArticle, addRecord and getIdsSince then
            // do nothing.
            db = this.context.openOrCreateDatabase("favorites.db", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            try {
                // The table has no key, so removing the same item twice stores two rows.
                db.execSQL(new StringBuilder("")
                        .append("CREATE TABLE IF NOT EXISTS ")
                        .append("UNFAVORITED_TABLE")
                        .append("(time LONG, ")
                        .append("id STRING);")
                        .toString());
            } catch (Exception e) {
                Log.i("ub", e.toString());
            }
        }
        return db;
    }
    
    public final void addArticle(MedlineDBSavable article) {
    	if (article != null) {
    		// The caller's article is stamped first, so the stored time equals its timestamp.
    		article.setTimestamp(System.currentTimeMillis());
    		String id = FavoritesSync.getInstance(this.context).encodeSavable(article);
            SQLiteDatabase db = this.openDatabase();
            if (db != null) {
                ContentValues article_values = new ContentValues();
                article_values.put("id", id);
                article_values.put("time", article.getTimestamp());
                db.insert("UNFAVORITED_TABLE", null, article_values);
                db.close();
                // The sync starts only after the row is written and the connection is closed.
                FavoritesSync.getInstance(this.context).syncAsync(null);
            }
    	}
    }
    
    /**
     * Returns the ids whose time is at or after the given value, newest first, so a time of 0
     * returns every row. On a query error, only the ids read so far are returned.
     */
    public final ArrayList getIdsSince(long time) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = this.openDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.query("UNFAVORITED_TABLE",
                        new String[]{"id"}, //Which columns to return
                        "time >= ?", //WHERE claus
                        new String[]{"" + time}, //WHERE args
                        null, //Group by
                        null, //having
                        "time DESC"); //order by
                while(cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("id")));
                }
                cursor.close();
            }
            catch (SQLException e) {
                Log.e("ub", "Exception on query" + e.toString());
            }
            db.close();
        }
        return list;
    }
    
    /**
     * Adds the given record to the unfavorited table
     * @param record the record to save
     */
    public final void addRecord(Record record) {
        if (record != null) {
        	// The record's own time is overwritten before it is encoded, as in addArticle.
        	record.setTime(System.currentTimeMillis());
        	String id = FavoritesSync.getInstance(this.context).encodeRecord(record);
            SQLiteDatabase db = this.openDatabase();
            if (db != null) {
                ContentValues article_values = new ContentValues();
                article_values.put("id", id);
                article_values.put("time", record.getTime());
                db.insert("UNFAVORITED_TABLE", null, article_values);
                db.close();
                FavoritesSync.getInstance(this.context).syncAsync(null);
            }
        }
    }

    /**
     * Deletes all rows
     */
    public final void removeAll() {
        SQLiteDatabase db = this.openDatabase();
        // A null where clause matches every row, so the table is emptied but kept.
        db.delete("UNFAVORITED_TABLE", null, null);
        db.close();
    }
}
