/*
 * Looks up per-package test parameters in an SQLite file under external storage and exposes them
 * through a cached singleton. getInstance builds the instance once and rebuilds it whenever the
 * file has disappeared. It hands the instance out only if the constructor found a row whose pn
 * column equals the calling package. Each getter then reopens the file, selects one column for
 * that same package, reads the first row, and closes cursor and database in a finally block, so no
 * connection outlives a call. All lookups share the file path and package name captured at
 * construction.
 */
package com.quanetix.android.ubca.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Reads test parameters for this application's package name (pn)
 * from ubtesting/paramzz.db on external storage.
 * {@link #getInstance(Context)} returns null when the file has no row for the package.
 */
public final class ActivationInfo {
	/**
	 * Shared across calls; getInstance replaces it after the file is removed.
	 */
	private static ActivationInfo instance = null;
	private File dbFile = null;
	private String packageName = null;
	/**
	 * Set once by the constructor; stays false if the file is absent, the query fails or no row
	 * matches.
	 */
	private boolean hasParams = false;

	/**
	 * Returns null instead of throwing when the query fails, for example a missing params_table
	 * raises SQLiteException, so every caller checks the cursor for null.
	 */
	private static Cursor queryParams(SQLiteDatabase db, String[] columns, String selection) {
		Cursor rs = null;
		try{
			rs = db.query("params_table", columns, selection, null, null, null, null);
		}catch(NullPointerException e){
			Log.e("ub", "DB query " + e.toString());
		}catch(SQLiteException e){
			Log.i("ub", "DB query " + e.toString());
		}
		return rs;
	}
	private ActivationInfo(Context context, String dbPath) {
		dbFile = new File(dbPath);
		SQLiteDatabase db = null;
		// With no file, db stays null, no query runs and hasParams keeps its false default.
		if(dbFile != null && dbFile.exists()){ 
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		if(db != null){
			Cursor c = null;
			try{
				// Kept for the getters, which repeat the same pn filter.
				packageName = context.getPackageName();
				c = queryParams(db, new String[]{ "*" },
					ParamColumn.pn.name() + "='" + packageName + "'");
				if(c != null) {
					c.moveToFirst();
					hasParams = c.getCount() >  0;
				}
			}finally{
				if(c != null)
					c.close();
				db.close();
			}
		}
	}
	public static ActivationInfo getInstance(Context context){
		ActivationInfo ai = null;
		String dbPath = Environment.getExternalStorageDirectory() + "/ubtesting/paramzz.db";
		File file = new File(dbPath);
		// drop the cached instance once the file is gone
		if(!file.exists()) instance = null;
		if(instance == null) {
			instance = new ActivationInfo(context, dbPath);
		}
		// An instance without a matching row stays cached but is reported as null, so callers must
		// check the result.
		if (instance.hasParams) ai = instance;
		return ai;
	}
	public final boolean isUseFakeBuyButton(){
		Cursor c = null;
		boolean x = false;
		SQLiteDatabase db = null;
		if(dbFile != null && dbFile.exists()){
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		if(db != null){
			try{
				c = queryParams(db, new String[]{
					ParamColumn.use_fake_buy_button.name() },
					ParamColumn.pn.name() + "='" + packageName + "'");
				if(c != null) {
					c.moveToFirst();
					if(c.getCount() > 0){
						// Only the exact text "true" counts; values such as "1" or "TRUE" give
						// false.
						x = c.getString(c.getColumnIndexOrThrow(
								ParamColumn.use_fake_buy_button.name())).equals(String.valueOf(true));
					}
				}
			}finally {
				if(c != null)
					c.close();
				db.close();
			}
		}
		return x;
	}
	public final boolean isBoughtFromGoogle(){
		Cursor c = null;
		boolean x = false;
		SQLiteDatabase db = null;
		if(dbFile != null && dbFile.exists()){
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		if(db != null){
			try{
				c = queryParams(db, new String[]{
					ParamColumn.bought_from_google.name() },
					ParamColumn.pn.name() + "='" + packageName + "'");
				if(c != null) {
					c.moveToFirst();
					if(c.getCount() > 0){
						x = c.getString(c.getColumnIndexOrThrow(
								ParamColumn.bought_from_google.name())).equals(String.valueOf(true));
					}
				}
			}finally {
				if(c != null)
					c.close();
				db.close();
			}
		}
		return x;
	}
	/**
	 * Returns null when the file is gone, the query fails or the package has no row.
	 */
	public final String getActivatedKey(){
		String k = null;
		SQLiteDatabase db = null;
		if(dbFile != null && dbFile.exists()){
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		if(db != null){
			Cursor c = null;
			try{
				c = queryParams(db, new String[]{
					ParamColumn.activated_key.name() },
					ParamColumn.pn.name() + "='" + packageName + "'");
				if(c != null) {
					c.moveToFirst();
					if(c.getCount() > 0){
						k = c.getString(c.getColumnIndexOrThrow(
								ParamColumn.activated_key.name()));
					}
				}
			}finally {
				if(c != null)
					c.close();
				db.close();
			}
		}
		return k;
	}
}
