/*
 * Keeps a per-creator SQLite file of resource entries and answers lookups by type, id and extra.
 * getInstance caches one instance for the current data directory. It builds a fresh one, creating
 * the directory and table if needed, when the file is missing or its path changes. Each lookup
 * opens its own handle, runs a query through queryResources, turns rows into ResourceEntry objects
 * with readEntry, and closes the cursor and handle before returning. When blobs are requested,
 * readEntry gets them from a cached BundleLoader or from the blob column, and passes the
 * activation key along.
 */
package com.quanetix.android.ubca.resources;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.BaseAdapter;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/** database of resource entries, stored in res.db */
public final class ResourceDB
{
  /**
   * This instance is shared by all callers, and getInstance replaces it whenever the expected
   * database file is absent or lies at another path.
   */
  private static ResourceDB   instance = null;

  /**
   * Stays null when the directory can't be created; openDatabase then returns null, so every
   * lookup yields nothing or false.
   */
  private File                dbFile   = null;
  /**
   * Maps a bundle name from the dbname column to its BundleLoader, so each bundle gets one loader
   * for the life of this instance.
   */
  private HashMap             entryFiles = new HashMap();

  private ResourceDB( String resDirPath )
  {
    File resDir = new File( resDirPath );
    // resDirPath is used as a plain prefix and "res.db" is appended directly, so the path must end
    // with a separator for the file to land inside the directory.
    if( resDir.exists() || resDir.mkdirs() )
    {
      dbFile = new File( resDirPath + "res.db" );
      // initialize if db file doesn't exist
      if( !dbFile.exists() )
      {
        // The table is created only for a missing file, so an existing file keeps whatever schema
        // it already has.
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase( dbFile, null );
        db.execSQL( "CREATE TABLE IF NOT EXISTS  resources ("
            + ResourceColumn.id.name() + " INTEGER, " + ResourceColumn.type.name()
            + " STRING, " + ResourceColumn.version.name() + " INTEGER, "
            + ResourceColumn.extra.name() + " STRING, " + ResourceColumn.blob.name()
            + " BLOB, " + ResourceColumn.dbname.name() + " STRING, "
            + ResourceColumn.filepos.name() + " INTEGER, "
            + ResourceColumn.blobsize.name() + " INTEGER)" );
        db.close();
      }
    }
  }

  /** provide access to the resource DB */
  public static ResourceDB getInstance( Context cxt )
  {
    final String creatorId = AppSettings.getCreatorId( cxt );
    // The path depends on the creator id, so a different creator leads to a different res.db.
    final String path = UBActivity.getDataDirPath( cxt.getString( R.string.base_data_dir ), creatorId );
    final File newdbFile = new File( path + "res.db" );

    // update existing instance if new path
    if( !newdbFile.exists() )
      instance = null;
    else if( instance != null && (instance.dbFile == null || !(instance.dbFile.getAbsolutePath().equals( newdbFile.getAbsolutePath() ))) )
      instance = null;

    if( instance == null )
      instance = new ResourceDB( path );
    return instance;
  }

  /**
   * perform DB query against a handle, return the cursor
   * selection: table columns to return: resources.type, resources.extra, etc
   */
  private static Cursor queryResources( final SQLiteDatabase db, final String[] selection, final String whereclause, final String[] whereArgs )
  {
    // Returns null when the query throws. A NullPointerException is logged; an SQLiteException is
    // dropped without logging.
    Cursor ret = null;
    try
    {
      ret = db.query( "resources", selection, whereclause, whereArgs, null, null, null );
    }
    catch( NullPointerException npe )
    {
      Log.e( "ub", "DB query " + npe.toString() );
    }
    catch( SQLiteException sqe )
    {
    }
    return ret;
  }

  /** given a cursor, read/load an entry, optionally load blob data */
  private ResourceEntry readEntry( final Context context, final Cursor cursor, final boolean loadBlob )
  {
    // All seven metadata columns are read by name, so the cursor must select "*". The blob column
    // is read only when it is needed.
    final int entryId = cursor.getInt( cursor.getColumnIndex( ResourceColumn.id.name() ) );
    final String type = cursor.getString( cursor.getColumnIndex( ResourceColumn.type.name() ) );
    final int version = cursor.getInt( cursor.getColumnIndex( ResourceColumn.version.name() ) );
    final String extra = cursor.getString( cursor.getColumnIndex( ResourceColumn.extra.name() ) );
    final String dbname = cursor.getString( cursor.getColumnIndex( ResourceColumn.dbname.name() ) );
    final int filepos = cursor.getInt( cursor.getColumnIndex( ResourceColumn.filepos.name() ) );
    final int blobsize = cursor.getInt( cursor.getColumnIndex( ResourceColumn.blobsize.name() ) );

    // create return entry with fields obtained from the entry
    final ResourceEntry re = new ResourceEntry( "" + entryId, type, "" + version,
                                                extra, dbname, filepos, blobsize );

    if( loadBlob )
    {
      final AppSettings settings = AppSettings.getInstance( context );
      final String activationKey = settings.getActivationKey();
      // A non-null dbname sends the load to a BundleLoader, which receives the entry carrying the
      // filepos and blobsize from this row.
      if( dbname != null )
      {
        BundleLoader bl;
        // Loaders are reused by bundle name, e.g. two rows with dbname "a.db" share one loader.
        if( entryFiles.containsKey( dbname ) )
          bl = (BundleLoader)entryFiles.get( dbname );
        else
        {
          bl = new BundleLoader( dbname );
          entryFiles.put( dbname, bl );
        }
        bl.loadRecord( context, re, activationKey, AppSettings.getCreatorId( context ) );
      }
      else
        // blob is stored in the resources table itself
        re.decrypt( context, cursor.getBlob( cursor.getColumnIndex( ResourceColumn.blob.name() ) ), activationKey );
    }
    return re;
  }


  /** open and return DB handle, null on failure. Returned handle must be closed */
  private SQLiteDatabase openDatabase()
  {
    // Callers must close any non-null handle. The result is null when no file is set or opening
    // fails.
    SQLiteDatabase ret = null;
    if( dbFile != null )
    {
      try
      {
        // Flag 0 opens the file read-write without creating it, so a deleted file makes this fail
        // and return null.
        ret = SQLiteDatabase.openDatabase( dbFile.getPath(), null, 0 );
      }
      catch( SQLiteException sqe )
      {
        Log.e( "ub", "ResourceDB.getSQLDB, " + sqe );
      }
    }
    return ret;
  }

  /** return a adapter view of the database */
  public final BaseAdapter getAdapter( Context context )
  {
    Vector theResource = new Vector();
    SQLiteDatabase db = openDatabase();
    if( db != null )
    {
      final Cursor cursor = queryResources( db, new String[] { "*" }, null, null );
      cursor.moveToFirst();
      int len = cursor.getCount();
      for( int i = 0; i < len; i++ )
      {
        // Listing doesn't load blobs, so no bundle is opened and no decryption runs.
        theResource.add( readEntry( context, cursor, false ) );
        cursor.moveToNext();
      }
      cursor.close();
      db.close();
    }
    return new ResourceAdapter( this, context, theResource );
  }


  /** return list of entries which type == parameter (optionally loading blob) */
  public final void loadByType( Context context, String type, ArrayList entryList, boolean loadBlob )
  {
    SQLiteDatabase db = openDatabase();
    if( db != null )
    {
      // The type is bound as an argument rather than pasted into the SQL.
      Cursor cursor = queryResources( db, new String[] { "*" },
          ResourceColumn.type.name() + "=?", new String[] { String.valueOf( type ) } );
      cursor.moveToFirst();
      int len = cursor.getCount();
      for( int i = 0; i < len; i++ )
      {
        // Results are appended, so entries already in entryList stay in place.
        entryList.add( readEntry( context, cursor, loadBlob ) );
        cursor.moveToNext();
      }
      cursor.close();
      db.close();
    }
  }

  /** whether entries of a type (and optionally extra) exist in DB; matching entries are loaded into 'outEntry' if not null */
  public final boolean hasEntries( Context context, String type, String inputextra, ArrayList outEntry )
  {
    boolean ret = false;
    SQLiteDatabase db = openDatabase();
    if( db != null )
    {
      // With extra null only type is matched, e.g. type "IMG" gives "type=?" with ["IMG"].
      // Otherwise the clause is "type=? AND extra=?" with both values.
      Cursor cursor = queryResources( db, new String[] { "*" }, ResourceColumn.type.name() + "=?"
          + (inputextra == null ? "" : " AND " + ResourceColumn.extra.name() + "=?"),
          inputextra == null ? new String[] { String.valueOf( type ) } : new String[] { String.valueOf( type ), inputextra } );
      cursor.moveToFirst();
      int len = cursor.getCount();
      ret = len > 0;
      // With outEntry null only the row count is used and no blob is loaded. Otherwise every match
      // is loaded with its blob.
      if( outEntry != null )
      {
        for( int i = 0; i < len; i++ )
        {
          outEntry.add( readEntry( context, cursor, true ) );
          cursor.moveToNext();
        }
      }
      cursor.close();
      db.close();
    }
    return ret;
  }

  /**
   * whether entries of a type exist in DB;
   * if 'ids' parameter is not null, adds the matching entry ids to it */
  public final boolean collectIds( String type, String extra, ArrayList ids )
  {
    boolean ret = false;
    SQLiteDatabase db = openDatabase();
    if( db != null )
    {
      // Only the id column is fetched, and rows are matched by type alone.
      Cursor cursor = queryResources( db, new String[] { ResourceColumn.id.name() }, ResourceColumn.type.name() + "=?",
          new String[] { String.valueOf( type ) } );
      cursor.moveToFirst();
      int len = cursor.getCount();
      ret = len > 0;
      if( ids != null )
      {
        for( int i = 0; i < len; i++ )
        {
          // Ids are added as Integer objects after any already in the list.
          ids.add( Integer.valueOf( cursor.getInt( cursor.getColumnIndex( ResourceColumn.id.name() ) ) ) );
          cursor.moveToNext();
        }
      }
      cursor.close();
      db.close();
    }
    return ret;
  }

  public final ResourceEntry findByExtra( Context context, String extra, String type )
  {
    ResourceEntry ret = null;
    // A null extra returns null without opening the database.
    if( extra != null )
    {
      SQLiteDatabase db = openDatabase();
      if( db != null )
      {
        final Cursor cursor = queryResources( db, new String[] { "*" }, ResourceColumn.extra.name() + "=?"
            + (type == null ? "" : " AND " + ResourceColumn.type.name() + "=?"),
            type == null ? new String[] { extra } : new String[] { extra, type } );
        cursor.moveToFirst();
        // Only the first matching row is read, blob included. There is no ORDER BY, so SQLite
        // decides which row comes first.
        ret = (cursor.getCount() > 0 ? readEntry( context, cursor, true ) : null);
        cursor.close();
        db.close();
      }
    }
    return ret;
  }

  public final boolean exists( Context context, String extra, String type )
  {
    // Loads the first match with its blob, as findByExtra does, and then only tests the result for
    // null.
    return findByExtra( context, extra, type ) != null;
  }

  /** remove test entries (ids between 20000 and 30000, type TST) from DB */
  public final void clearTestEntries()
  {
    SQLiteDatabase db = openDatabase();
    if( db != null )
    {
      String idCol = ResourceColumn.id.name();
      // The bounds are exclusive, so ids 20001 through 29999 are removed. This is the same range
      // that ResourceEntry.decrypt deciphers.
      db.delete( "resources", idCol + ">20000 AND " + idCol + "<30000", null );
      // This second delete removes every TST row, whatever its id.
      db.delete( "resources", ResourceColumn.type.name() + "=\"TST\"", null );
      db.close();
    }
  }

  /** return the entry with the given id; null otherwise */
  public final ResourceEntry findById( Context context, int id )
  {
    ResourceEntry ret = null;
    SQLiteDatabase db = openDatabase();
    if( db != null )
    {
      // The int id is written straight into the clause, since a number needs no quoting.
      final Cursor cursor = queryResources( db, new String[] { "*" }, ResourceColumn.id.name() + "=" + id, null );
      cursor.moveToFirst();
      if( cursor.getCount() > 0 )
        ret = readEntry( context, cursor, true );
      cursor.close();
      db.close();
    }
    return ret;
  }

  /** return the first entry of a type, if available, null otherwise */
  public final ResourceEntry findByType( Context context, String type )
  {
    ResourceEntry ret = null;
    SQLiteDatabase db = openDatabase();
    if( db != null )
    {
      final Cursor cursor = queryResources( db, new String[] { "*" }, ResourceColumn.type.name() + "=?",
          new String[] { String.valueOf( type ) } );
      cursor.moveToFirst();
      // Only the first row is read. When several rows share the type, SQLite picks which one comes
      // first.
      if( cursor.getCount() > 0 )
        ret = readEntry( context, cursor, true );
      cursor.close();
      db.close();
    }
    return ret;
  }
}
