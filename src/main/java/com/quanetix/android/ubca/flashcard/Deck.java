/*
 * Reads flashcard decks from a per-category SQLite file that is opened read-only, and turns each
 * row of its decks table into a Deck object. The static helpers open that file, load one deck or
 * all decks, or collect the deck ids. Each loaded deck also opens the cardbox database and gets
 * its percentCorrect from CardBox.formatScore, which returns a "###.#" string that is then parsed
 * to a float. The card count is loaded on first request and then cached in the object.
 */
package com.quanetix.android.ubca.flashcard;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.GraspCategory;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public final class Deck {
  
  private int         id;
  private int         numCompartments;
  private String      name;
  private String      description;
  private String      creator;
  private boolean     created;
  private float       percentCorrect = 0;
  private HashMap     cards;
  private Context context;
  private GraspCategory category;
  
  /**
   * Reads only the row the cursor points at, so the caller must position it first. The id, name,
   * description, num_compartments and date columns are required, because getColumnIndexOrThrow
   * throws if one is missing. The deck_creator and created columns are optional and fall back to
   * null and false.
   */
  private Deck(Context context, Cursor curs, GraspCategory category) {
    id = curs.getInt(curs.getColumnIndexOrThrow("id"));
    name = curs.getString(curs.getColumnIndexOrThrow("name"));
    description = curs.getString(curs.getColumnIndexOrThrow("description"));
    numCompartments = curs.getInt(curs.getColumnIndexOrThrow("num_compartments"));
    curs.getString(curs.getColumnIndexOrThrow("date"));    
    
    try {
      creator = curs.getString(curs.getColumnIndexOrThrow("deck_creator"));      
    } catch (Exception e) {
      creator = null;      
    }
    try {
      created = curs.getInt(curs.getColumnIndexOrThrow("created")) == 1;
    } catch( Exception e ) {
      // column may be missing in the deck db
      created = false;      
    }
    
   
    this.context = context;
    this.category = category;
  }
  
  public final  int  getId() {  
    return id;
  }
  
  public final  int  getNumCompartments() {  
    return numCompartments;
  }
  
  public final  String  getCreator() {  
    // A null creator comes from a missing deck_creator column; callers get a readable placeholder
    // instead.
    if( creator == null ) {
      return "Unknown creator";
    }
    return creator;
  }
  
  public final  boolean  isCreated() {  
    return created;
  }
  
  public final  float  getPercentCorrect() {  
    return percentCorrect;
  }  
  
  public final  int  getCardCount() {
    // The card map is fetched from the deck database only once, then reused by later calls.
    if (cards == null) {
      SQLiteDatabase cardDB =  openDeckDatabase(context, category.getName());
      if (cardDB != null) {
        cards = Card.getDeckCardMap(cardDB, id);
        cardDB.close();
      }
    }
    return cards.size();
  }
  
  public final  String  getDescription() {  
    return description;
  }
  
  public final  String  getName() {  
    return name;
  }
  
  @Override
  public final  String  toString() {  
    // For example, id 3, name Verbs and 42.5 percent give "3|Verbs|42.5%".
    return id+"|"+name+"|"+percentCorrect+"%";
  }
  
  public static  Deck  getDeck(UBActivity theActivity, GraspCategory category, int deckId) {

    SQLiteDatabase db = openDeckDatabase(theActivity, category.getName());
    Deck theDeck = null;
    if (db == null) return theDeck;
    // formatScore needs an open cardbox connection, so one is opened here alongside the deck
    // database, and the finally block closes both.
    SQLiteDatabase db2 = CardBox.openCardBox(theActivity);    
    try {
      Cursor deckCurs = db.query("decks", new String [] {"*"}, "id=" + deckId, null, null, null, null);
      if( deckCurs != null && deckCurs.getCount() > 0 ) {
        deckCurs.moveToFirst();
        theDeck = new Deck(theActivity, deckCurs, category);
        // formatScore returns text such as "42.5", which becomes the deck's percentCorrect.
        theDeck.percentCorrect = Float.parseFloat(new CardBox(theActivity, category).formatScore(db2, theDeck.id, "###.#"));
      }
    } catch (SQLException se) {
      Log.e("ub", "Exception on query" + se.toString());
    } finally {
      db2.close();
      db.close();
    }
    return theDeck;
  }
  
  /**
  *   Return a hash map containg all deck id's
  */
  public static HashMap getAllDeckIds(SQLiteDatabase db) {
    // Each id maps to itself so the map works as a set; syncWithDecks looks decks up with Integer
    // keys. If the query fails, the map comes back empty.
    HashMap ids = new HashMap();
    Cursor deckCurs = null;
    try {
      deckCurs = db.query("decks", new String [] {"id"}, null, null, null, null, null);
    } catch (SQLiteException e) {
      Log.e("ub", "getAllDeckIDsFromDB(): " + e.toString());
    }
    if (deckCurs != null) {
      int rows = deckCurs.getCount();
        deckCurs.moveToFirst();
      for (int rowCount = 0; rowCount < rows; rowCount++) {
      Integer rowId = new Integer(deckCurs.getInt(deckCurs.getColumnIndexOrThrow("id")));
          ids.put(rowId, rowId);
          deckCurs.moveToNext();
      }
        deckCurs.close();
    }
    return ids;
  }
  
  /**
  *   Get all Deck objects from deck_db and put them in both a map and a vector.
  */
  public static void loadAllDecks(UBActivity theActivity, GraspCategory category, HashMap dm, Vector dv) {      
    Cursor deckCurs = null;
    SQLiteDatabase db = openDeckDatabase(theActivity, category.getName());
    
    if( db != null ) {
    
      try {
        deckCurs = db.query("decks", new String [] {"*"}, null, null, null, null, null);
      } catch (SQLiteException e) {
        Log.e("ub", "getAllDecksFromDB(): " + e.toString());
      }
      if (deckCurs != null) {
        CardBox cb = new CardBox(theActivity, category);
        int rows = deckCurs.getCount();
        Deck theDeck;
        deckCurs.moveToFirst();
        SQLiteDatabase db2 = CardBox.openCardBox(theActivity);
        // One cardbox connection serves every row; dm is keyed by deck id, while dv keeps the ids
        // in cursor order.
        for (int rowCount = 0; rowCount < rows; rowCount++) {
          theDeck = new Deck(theActivity, deckCurs, category);
          theDeck.percentCorrect = Float.parseFloat(cb.formatScore(db2, theDeck.id, "###.#"));
          Integer rowId = new Integer(theDeck.id);
          dm.put(rowId, theDeck);
          dv.add(rowId);
          deckCurs.moveToNext();
        }
        deckCurs.close();
        db2.close();
      }
      db.close();
    }

  }
  
  /**
  *   Open the appropriate deck database.
  */
  public static SQLiteDatabase openDeckDatabase(Context context, String category) {
    SQLiteDatabase db = null;
    File dbFile = new File(UBActivity.getBaseDataDir(context) + category + ".db");  
    try {
      // The file is opened read-only and without localized collators. A failure is logged and null
      // is returned, which is why every caller checks for null.
      db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    } catch (SQLiteException e) {
      Log.e("ub", "Deck.getDB: " + e);
    }
    return db;
  }
}
