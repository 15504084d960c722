/*
 * Collects the categories named by a downloaded profile into CategorySync objects keyed by name,
 * syncs each one with the server, and records the result in a per-profile SQLite table named cats.
 * The constructor creates the profile's data directory and the table file if they are missing.
 * addCategory or addCategoryValues fill the map. pruneStaleCategories then deletes table rows that
 * are absent from the map and drops entries that are already up to date, and loadCategories syncs
 * whatever remains. After a load, rows named by INT resources are retyped as interactions and the
 * map is emptied, so it must be refilled before another load.
 */
package com.quanetix.android.ubca.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.CategoryColumn;
import com.quanetix.android.ubca.category.CategoryType;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.PdbDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A list of CategorySync's indexed by name.
 * Also handles opening and loading all the Category sync objects and
 * the database table to keep track of the categories associated with a profile.
 */
public final class CategoryDatabase {

	/**
	 * Pending categories keyed by name; each name appears once, so a repeated name merges into the
	 * existing entry or is ignored.
	 */
	private HashMap<String, CategorySync>	categories		= new HashMap<String, CategorySync>();
	private Context							context			= null;
	private String							baseDataDir		= null;
	private String							packageName		= null;
	private String							profileName		= null;
	private String							dataDir			= null;
	private File							dbFile			= null;
	/**
	 * False only when the data directory was missing and mkdirs failed; in that case dbFile stays
	 * null.
	 */
	private boolean							ready			= false;

	public CategoryDatabase( Context c, String d, String p, String name ) {

		context = c;
		baseDataDir = d;
		dataDir = UBActivity.getDataDirPath( d, p );
		Log.i( "sync", "cats db directory: " + dataDir );
		profileName = p;
		packageName = name;
		ready = true;

		File dirFile = new File( dataDir );
		if( !dirFile.exists() ) {
			// ready takes the mkdirs result, so a failure skips creating the table file.
			ready = dirFile.mkdirs();
		}

		if( ready ) {

			// make the db file
			String dbFileName = dataDir + "cats.db";
			dbFile = new File( dbFileName );
			// The table is created only when the file is new; an existing file is left as it is.
			if( !dbFile.exists() ) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase( dbFile, null );
				// create the database if needed
				db.execSQL( "CREATE TABLE IF NOT EXISTS  cats ("
									+ CategoryColumn.name.name() + " STRING, "
									+ CategoryColumn.version.name() + " INTEGER, "
									+ CategoryColumn.catcode.name() + " INTEGER, "
									+ CategoryColumn.metaid.name() + " INTEGER, "
									+ CategoryColumn.cattype.name() + " INTEGER);" );
				db.close();
			}
		}
	}

	/**
	 * Returns null instead of throwing when the query fails, so callers must check for null before
	 * using the cursor.
	 */
	private static Cursor queryCats( SQLiteDatabase db, String[] columns, String whereClause ) {

		Cursor catsCursor = null;

		try {
			catsCursor = db.query
				( "cats", columns, whereClause, null, null, null, null );
		}
		catch( NullPointerException e ) {
			Log.e( "ub", "DB query " + e.toString() );
		}
		catch( SQLiteException e ) {
			Log.i( "ub", "DB query " + e.toString() );
		}

		return catsCursor;
	}

	/**
	 * Sets the category type of the categories named by INT resources
	 * to interactions.
	 */
	private void updateInteractionCategories() {

		SQLiteDatabase db = null;

		try {
			// open the db
			db = SQLiteDatabase.openDatabase( dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE );

			ArrayList<ResourceEntry> entries = new ArrayList<ResourceEntry>();
			ResourceDB resourceDB = ResourceDB.getInstance( context );
			resourceDB.loadByType( context, "INT", entries, false );

			int size = entries.size();
			Log.i( "sync", " num INT resources: " + size );
			for( int i = 0; i < size; i++ ) {

				ResourceEntry entry = entries.get( i );
				// The entry's extra value holds the category name to match; the escaped literal
				// keeps quotes in names from breaking the where clause.
				String category = entry.getExtra();
				String whereClause = CategoryColumn.name.name() + "="
					+ DatabaseUtils.sqlEscapeString( String.valueOf( category ) );
				ContentValues v = new ContentValues();

				Log.i( "sync", "  updating cat entry with INT res " + entry.getId() );
				v.put( CategoryColumn.cattype.name(), CategoryType.interactions.ordinal() );
				// A name with no row in the table simply updates zero rows.
				db.update( "cats", v, whereClause, null );
			}
		}

		catch( SQLiteException e ) {
			Log.i( "ub", "getInteractionCategories " + e.toString() );
		}
		finally {
			if( db != null ) {
				db.close();
			}
		}
	}

	/**
	 * Add (or accumulate) a journal to a category object.
	 * Any new categories found are then inserted into the list.
	 */
	public void addCategory( DeckEntry journal ) {

		String catName = journal.getCategory();

		// A journal for a known category is accumulated into it; otherwise a new CategorySync is
		// made for that name.
		if( categories.containsKey( catName ) ) {
			categories.get( catName ).addJournal( journal );
		}
		else {
			CategorySync c = new CategorySync( catName, packageName, baseDataDir, profileName );
			c.addJournal( journal );
			categories.put( catName, c );
		}
	}

	/**
	 * Add (or accumulate) a category using values from the cats table.
	 * Any new categories found are then inserted into the list.
	 */
	public void addCategoryValues( String name, int version, int count, int mode ) {

		// The first values seen for a name win and later calls with the same name are ignored,
		// unlike addCategory, which accumulates.
		if( categories.containsKey( name ) ) {
			return;
		}

		categories.put( name,
			new CategorySync( name, version, count, mode, packageName, baseDataDir, profileName ) );
	}

	/**
	 * Go through all the categories and sync them with the server.
	 * Returns false if a sync fails or the user cancels.
	 */
	public boolean loadCategories( ProgressReporter progress, String baseUrl, String customerKey ) {

		boolean retVal = true;
		SQLiteDatabase db = null;

		int catCount = categories.size();
		Log.i( "sync", "cat db load, num cats to load: " + catCount );

		java.util.Set<String> keys = categories.keySet();
		Iterator<String> keyIt = keys.iterator();

		db = SQLiteDatabase.openDatabase( dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE );

		try {
			while( keyIt.hasNext() ) {

				// check if the user wants to cancel
				if( progress != null && progress.isCancelRequested() ) {
					return false;
				}
				if( progress != null ) {
					progress.incrementStep();
				}

				String catName = keyIt.next();
				CategorySync c = categories.get( catName );

				 // A failed category sync stops the loop; categories already synced keep their
				 // rows, and the remaining ones are not written.
				 if( !c.sync( profileName, progress, baseUrl, customerKey ) ) {
					retVal = false;
					break;
				}

				 int mode = c.getMode();
				 int version = c.getVersion();

				// insert the category in the table, first build the row values
				ContentValues values = new ContentValues();
				values.put( CategoryColumn.name.name(), catName );
				values.put( CategoryColumn.version.name(), version );
				// catcode holds the count and metaid holds the mode, which is how
				// pruneStaleCategories reads them back.
				values.put( CategoryColumn.catcode.name(), c.getCount() );
				values.put( CategoryColumn.metaid.name(), c.getMode() );
				CategoryType type;
				// Example: version 0 with mode 0 gives journals, stored as its ordinal; any
				// non-zero version or mode gives index.
				if( version == 0 && mode == 0 ) {
					type = CategoryType.journals;
				}
				else {
					type = CategoryType.index;
				}
				values.put( CategoryColumn.cattype.name(), type.ordinal() );

				// put in the row if needed, or update the entry in the database
				String whereClause = CategoryColumn.name.name() + "="
					+ DatabaseUtils.sqlEscapeString( String.valueOf( catName ) );

				// see if the row exists
				Cursor cursor = queryCats( db, new String[] { "*" }, whereClause );
				// A failed lookup ends the loop with false, so no row is inserted without first
				// checking whether one exists.
				if( cursor == null ) {
					retVal = false;
					break;
				}
				cursor.moveToFirst();

				boolean exists = false;
				// An existing row is updated; otherwise a row is inserted after the cursor is
				// closed, so each name keeps a single row.
				if( cursor.getCount() > 0 ) {
					Log.i( "sync", " updating " + catName );
					exists = true;
					db.update( "cats", values, whereClause, null );
				}
				cursor.close();

				if( !exists ) {
					Log.i( "sync", " inserting " + catName );
					db.insert( "cats", null, values );
				}
			}
		}
		finally {
			if( db != null ) {
				db.close();
			}
		}

		// This runs after the loop's connection is closed, because it opens its own. It also runs
		// after a failed sync breaks the loop, though not after a cancel.
		updateInteractionCategories();
		// With the map emptied, getCategoryCount returns 0 until categories are added again.
		categories.clear();

		return retVal;
	}

	public boolean isReady() {

		return ready;
	}

	public int getCategoryCount() {

		return categories.size();
	}

	/**
	 * Delete the categories in the db that are not in the profile,
	 * and drop the categories that are already up to date from the list.
	 */
	public void pruneStaleCategories() {

		// list all the categories before pruning
		Collection<CategorySync> allCats = categories.values();
		Log.i( "sync", "Categories in profile: " + allCats.size() );
		Iterator<CategorySync> catIt = allCats.iterator();
		while( catIt.hasNext() ) {
			Log.i( "sync", " " + catIt.next().toString() );
		}

		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase( dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE );
			Cursor cursor = queryCats( db, new String[] { "*" }, null );
			if( cursor == null ) {
				db.close();
				return;
			}
			cursor.moveToFirst();
			int count = cursor.getCount();

			// build a list of categories that need to be deleted
			Vector<CategorySync> toDelete = new Vector<CategorySync>();

			// Walks every stored row and rebuilds a CategorySync from it, so it can be compared
			// with the profile's entry of the same name.
			for( int i = 0; i < count; i++ ) {

				// get the name, version and mode
				String name = cursor.getString( cursor.getColumnIndexOrThrow
					( CategoryColumn.name.name() ) );

				int version = cursor.getInt( cursor.getColumnIndexOrThrow
					( CategoryColumn.version.name() ) );

				int count2 = cursor.getInt( cursor.getColumnIndexOrThrow
					( CategoryColumn.catcode.name() ) );

				int mode = cursor.getInt( cursor.getColumnIndexOrThrow
					( CategoryColumn.metaid.name() ) );

				CategorySync catInProfile = new CategorySync
					( name, version, count2, mode, packageName, baseDataDir, profileName );

				// make sure the category is still needed
				CategorySync catInDb = categories.get( name );
				// A stored category that the profile no longer names is queued, and it is deleted
				// only after the cursor is done.
				if( catInDb == null ) {
					toDelete.add( catInProfile );
				}
				else {

					// Mode 0 categories leave the sync list when checkForUpdates reports nothing
					// new. Other modes leave when the stored and profile versions match and the
					// store already holds the data. Example: stored version 3, profile version 3,
					// data present: removed; with profile version 4 it stays to be synced.
					if( mode == 0 ) {
						if( !catInDb.checkForUpdates() ) {
							categories.remove( name );
						}
					}
					else if( catInProfile.getVersion() == catInDb.getVersion() ) {
						if( catInProfile.existsInStore() ) {
							categories.remove( name );
						}
					}
				}

				cursor.moveToNext();
			}
			cursor.close();

			// remove categories that are not specified in the downloaded profile
			Iterator<CategorySync> it = toDelete.iterator();
			// Each queued category loses its table row, then its stored items if its mode is 0,
			// and then its own db file, whose name comes from buildDbName.
			while( it.hasNext() ) {

				CategorySync cat = it.next();
				String name = cat.getName();

				// delete the category row
				db.execSQL( "DELETE FROM cats WHERE "
					+ CategoryColumn.name.name() + "=" + DatabaseUtils.sqlEscapeString( String.valueOf( name ) ) );

				// mode 0: remove the category's stored items
				int mode = cat.getMode();
				if( mode == 0 ) {
					cat.removeAll();
				}

				// delete the category's db file
				String dName = CategorySync.buildDbName( name, profileName );
				PdbDatabase.deleteFile( dataDir, profileName, dName, false );
			}

			db.close();
		}
		catch( SQLiteException e ) {
			Log.i( "ub", "DB query " + e.toString() );
		}

		// list all the categories to update
		allCats = categories.values();
		// Whatever is still in the map at this point is what loadCategories will sync.
		Log.i( "sync", "Categories to update: " + allCats.size() );
		catIt = allCats.iterator();
		while( catIt.hasNext() ) {
			Log.i( "sync", " " + catIt.next().toString() );
		}
	}
}
