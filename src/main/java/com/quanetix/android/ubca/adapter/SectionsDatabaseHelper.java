/*
 * Caches the section index of an entry list in a SQLite table so it does not have to be built each
 * time. loadSections looks up a row keyed by resource ID, version and tab, and parses its
 * comma-separated title and offset pairs into Suggestion objects. On a miss it builds the index
 * through EntryIndex.buildLetterIndex and stores the string that call returns. Catalog sections
 * and sub-lists skip the cache. onCreate makes the table, and onUpgrade does nothing at version 1.
 */
package com.quanetix.android.ubca.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanetix.android.ubca.catalog.CatalogSection;
import com.quanetix.android.ubca.catalog.EntryIndex;
import com.quanetix.android.ubca.catalog.Suggestion;

import java.util.ArrayList;
import java.util.StringTokenizer;

//----------------------------------------------------------------------
public final class SectionsDatabaseHelper extends SQLiteOpenHelper
{
    //----------------------------------------------------------------------
    public SectionsDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory)
    {
        // The factory argument is not passed on; the file is sections.db at schema version 1.
        super(context, "sections.db", null, 1);
    }

    //----------------------------------------------------------------------
    public final void loadSections(ArrayList inSections, int inRID, int inVersion, int inTab, EntryIndex inIndex)
    {
        inSections.clear();
        // Catalog sections and sub-lists (which share their section's cache key) are always
        // rebuilt and never cached.
        if (inIndex instanceof CatalogSection || inIndex.getParent() != null)
        {
            inIndex.buildLetterIndex(inSections);
        }
        else
        {
            SQLiteDatabase thisDB = getWritableDatabase();
            if( thisDB != null )
            {
                // Example: resource 7, version 3 and tab 0 give the key "7-3-0".
                String thisIndexRIDVerTab = "" + inRID + "-" + inVersion + "-" + inTab;
                Cursor cursor = null;
                // The key is built only from integers and is quoted straight into the selection
                // string.
                cursor = thisDB.query( "SECTIONS_TABLE",
                        new String[]{ "indexRIDVerTab", "sectionData" }, "indexRIDVerTab=\"" + thisIndexRIDVerTab + "\"",
                        null, null, null, null );
                if( cursor.getCount() > 0 )
                {
                    cursor.moveToFirst();
                    String thisSectionData = cursor.getString( 1 );
                    cursor.close();

                    // Stored data alternates title and offset: "A,0,B,12" gives Suggestion("A", 0)
                    // and Suggestion("B", 12). An odd number of tokens makes the second nextToken
                    // throw NoSuchElementException.
                    StringTokenizer thisTokenizer = new StringTokenizer( thisSectionData, "," );
                    int i = 0;
                    while( thisTokenizer.hasMoreTokens() )
                    {
                        String thisTitle = thisTokenizer.nextToken();
                        String thisOffset = thisTokenizer.nextToken();
                        inSections.add( i++, new Suggestion( thisTitle, new Integer( thisOffset ).intValue() ) );
                    }
                }
                else
                {
                    cursor.close();
                    // On a miss the sections are built fresh and the returned string is stored as
                    // it is, so it must use the same title,offset format that the hit branch
                    // parses.
                    String thisLetters = inIndex.buildLetterIndex(inSections);
                    ContentValues thisContentValues = new ContentValues();
                    thisContentValues.put( "indexRIDVerTab", thisIndexRIDVerTab );
                    thisContentValues.put( "sectionData", thisLetters );
                    thisDB.insert( "SECTIONS_TABLE", null, thisContentValues );
                }
                // The database is closed after each call, so every call opens it again.
                thisDB.close();
            }
        }
    }

    //----------------------------------------------------------------------
    @Override
    public final void onCreate( SQLiteDatabase inDatabase )
    {
        try
        {
            // A failure to create the table is only logged.
            inDatabase.execSQL("CREATE TABLE IF NOT EXISTS SECTIONS_TABLE (indexRIDVerTab STRING PRIMARY KEY, sectionData STRING)");
        }
        catch (Exception e)
        {
            Log.i("ub", e.toString());
        }
    }

    //----------------------------------------------------------------------
    @Override
    public final void onUpgrade( SQLiteDatabase inDatabase, int inOldVersion, int inNewVersion )
    {
    }
}
