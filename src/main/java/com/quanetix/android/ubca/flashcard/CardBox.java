package com.quanetix.android.ubca.flashcard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.adapter.SortOrder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public final class CardBox { 
  
  private UBActivity activity;
  private GraspCategory category;
  
  public CardBox(UBActivity activity, GraspCategory category) {
    this.activity = activity;
    this.category = category;
  }
  
  /**
  *   Open cardbox db using the openOrCreate method.
  */
  public static SQLiteDatabase openCardBox(Context context) {    
    // The cardbox database lives beside the deck databases in the base data directory and is
    // created on first open.
    File file = new File(UBActivity.getBaseDataDir(context) + "cardbox.db");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    try {
      // Failures while creating the table are swallowed, so the returned handle may lack the
      // cardboxes table and later queries fall into their own catch blocks.
      db.execSQL("CREATE TABLE IF NOT EXISTS "
              + " cardboxes"
              + " (deck_id INTEGER, "
              + "flashcard_id INTEGER, "
              + "compartment INTEGER, "
              + "position INTEGER);");
    } catch (SQLException s) {
      // ignored
    }
    // A row with sortorder 0 is inserted on every open, not only when the table is new, so the
    // table can hold many rows; getSortOrder reads only the first.
    try {
      db.execSQL("CREATE TABLE IF NOT EXISTS"
              + " sort_order"
              + " (sortorder INTEGER);");
      ContentValues cv = new ContentValues();
      cv.put("sortorder", 0);
      db.insert("sort_order", null, cv);
    } catch (SQLException s) {
      // ignored
    }
    return db;
  }
  
  public static SortOrder getSortOrder(Context context) {
    File file = new File(UBActivity.getBaseDataDir(context) + "cardbox.db");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    SortOrder sort = SortOrder.deck_title;
    try {
      Cursor cards = db.query("sort_order", new String [] {"sortorder"}, null, null, null, null, null);
      cards.moveToFirst();
      // The stored integer is an ordinal of SortOrder, so reordering that enum changes what saved
      // values mean; a value outside its range throws an exception this catch does not handle.
      sort =SortOrder.values()[cards.getInt(0)];
      cards.close();
    } catch (SQLException e) {
      // no sort order
    } finally {
      db.close();
    }
      return sort;
  }
  
  /**
  *   Finds the first compartment that is filled to at least its capacity.
  */
  private static int findFullCompartment(int [] compCounts, int [] currentSizes) {
    for (int i = 0; i < compCounts.length; i++) {
      if (currentSizes[i] >= compCounts[i]) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Returns null when no row matches, when the deck database cannot be opened, or on any
   * exception. Position must match exactly, so callers pass a minimum taken from getCardBoxInfo.
   */
  private Card getCardAtPosition(SQLiteDatabase db, int deckId, int boxNum, int position) {
    Card card = null;
    try {
      Cursor cards;
      cards = db.query("cardboxes", new String [] {"flashcard_id"}, "deck_id=\"" + deckId + "\" AND compartment=\"" + boxNum + "\" AND position=\"" + position + "\"", null, null, null, null);
      cards.moveToFirst();
      if (cards.getCount() > 0) {
        int cardId = cards.getInt(0);
        // The deck database is opened separately for each lookup and closed before returning.
        SQLiteDatabase deckDB = Deck.openDeckDatabase(activity, category.getName());
        if (deckDB == null) return null;
        card = Card.getCard(deckDB, cardId);
        deckDB.close();
      } else {
        card = null;
      }
      cards.close();
    } catch (Exception e) {
      Log.e("ub", "getCardAtPosition: " + e + " " + deckId + " " + boxNum + " " + position);
    }
    return card;
  }
  
  private static void resetDeck(SQLiteDatabase db, int deckId) {
    try {
      db.delete("cardboxes", "deck_id=\"" + deckId + "\"", null);
    } catch (Exception e) {
      Log.e("ub", "CardBox.resetCardbox: " + e);
    }
  }
  
  
  /**
   * Appends deck cards to a compartment behind currentMaxPosition until it holds compartmentCount
   * cards. For example, with a capacity of 8, a current size of 3 and a max position of 12, five
   * cards are added at positions 13 to 17.
   */
  private void fillCompartmentFromDeck(SQLiteDatabase db, int deckId, int boxNum, int currentMaxPosition, int currentSize, int compartmentCount) {    
    int cardsToInsert = compartmentCount - currentSize;
    int position = currentMaxPosition + 1;
    Cursor cards;
    Cursor tempCurs = null;
    SQLiteDatabase deckDB = Deck.openDeckDatabase(activity, category.getName());
    if (deckDB == null) return;
    try {
      cards = Card.getDeckCardCursor(deckDB, deckId);
      cards.moveToFirst();
      int cardsInserted = 0;
      // The loop stops only after enough cards are inserted; if the deck runs out first, reading
      // past the cursor's end throws, and the exception is logged, leaving the inserts made so
      // far.
      while (cardsInserted < cardsToInsert) {
        Card card = new Card(cards);
        // The lookup checks flashcard_id in every deck, not just this one, so a card id already
        // used by another deck is skipped here too.
        tempCurs = db.query("cardboxes", new String [] {"flashcard_id"}, "flashcard_id=\"" + card.getId() + "\"", null, "compartment", null, null);
        tempCurs.moveToFirst();
        // only insert cards that are not in the cardbox yet
        if (tempCurs.getCount() == 0) {          
          ContentValues cv = new ContentValues();
          cv.put("deck_id", deckId);
          cv.put("flashcard_id", card.getId());
          cv.put("compartment", boxNum);
          cv.put("position", position);
          db.insert("cardboxes", null, cv);
          position++;
          cardsInserted++;
        }
        tempCurs.close();
        cards.moveToNext();
      }
      cards.close();
    } catch (Exception e) {
      Log.e("ub", "CardBox.fillCompartmentFromDeck: " + e);
    } finally {
      deckDB.close();
    }
  }
   
  /**
  *  Remove any decks from the card box memory that are no longer in the given deck_db.
  *
  *  @note  this function assumes that the id's of all decks that have been created and stored
  *         in the user's cardbox have not changed since they were first created so they should
  *         be the same id's found in the given deck_db.
  */
  public static void syncWithDecks(UBActivity activity, GraspCategory category) {
    // Nothing needs syncing when no cardbox file exists yet, and returning here avoids creating an
    // empty one.
    File cbFile = new File(UBActivity.getBaseDataDir(activity) + "cardbox.db");
    if (!cbFile.exists()) return;
    SQLiteDatabase deckDB = Deck.openDeckDatabase(activity, category.getName());
    if (deckDB == null) return;
    
    // The map uses each deck id as both key and value, so a null lookup means the deck is gone.
    HashMap decks = null;
    try {
      decks = Deck.getAllDeckIds(deckDB);
    } catch (SQLException se) {
      deckDB.close();
      return;
    }
    
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(cbFile, null);
    
    try {
      Cursor deckCursor = db.query("cardboxes", new String [] {"deck_id"}, null, null, "deck_id", null, null);
      if (deckCursor != null) {
        int numDecks =  deckCursor.getCount();
        deckCursor.moveToFirst();
        
        Integer holder = null;
        for (int deckCount = 0; deckCount < numDecks; deckCount++) {
          // if the deck id in the cardbox is not in the given deck_db, reset the cardbox deck
          int deckId = deckCursor.getInt(0);
          holder =(Integer) decks.get(new Integer(deckId));          
          if (holder == null) {
            resetDeck(db, deckId);
            
          } else {
            // if the deck exists, but the number of compartments has changed...
            int numCompartments = Deck.getDeck(activity, category, holder.intValue()).getNumCompartments();
            ContentValues cv1 = new ContentValues();
            // Cards in compartments beyond the deck's current count are pulled down into its last
            // compartment, keeping their positions.
            cv1.put("compartment", numCompartments - 1);
            db.update("cardboxes", cv1, "deck_id=" + holder + " AND compartment>" + (numCompartments - 1), null);

            
            // if any cards have been removed from the deck... 
            HashMap cards = Card.getDeckCardMap(deckDB, holder.intValue());
            Cursor cards2 = db.query("cardboxes", new String [] {"flashcard_id"}, "deck_id=\"" + holder + "\"", null, null, null, null);   
            int numCards = cards2.getCount();
            
            cards2.moveToFirst();
            int cardId = -1;
            for (int cardCount = 0; cardCount < numCards; cardCount++) {
              cardId = cards2.getInt(0);
              // The card map is looked up by the card id as read from the cursor.
              if (cards.get(cardId) == null) {
                db.delete("cardboxes", "deck_id=\"" + holder + "\"AND flashcard_id=\"" + cardId + "\"", null);                
              }
              cards2.moveToNext();
            }
            cards2.close();
          }
          deckCursor.moveToNext();
        } // end deck loop
        deckCursor.close();
      } // end if deck cursor != null
    } catch (SQLException e) {
      Log.e("ub", e.toString());
    } finally {
      db.close();
      deckDB.close();
    }
          
  }
  
  /**
   * The result is always of length numCompartments, and compartments with no rows stay 0. A stored
   * compartment number at or above numCompartments throws, and the exception is caught and logged.
   */
  private static int [] getCompartmentSizes(SQLiteDatabase db, int deckId, int numCompartments) {    
    int [] currentSizes = new int [numCompartments];
    for (int cavernCount = 0; cavernCount < numCompartments; cavernCount++) {
      currentSizes[cavernCount] = 0;
    }
    try {
      Cursor currentMaxSizesCursor;
      currentMaxSizesCursor = db.query("cardboxes", new String [] {"count(flashcard_id)", "compartment"}, "deck_id=\"" + deckId + "\"", null, "compartment", null, null);
      int numRows = currentMaxSizesCursor.getCount();
      currentMaxSizesCursor.moveToFirst();
      int compartment;
      for (int cavernCount = 0; cavernCount < numRows; cavernCount++) {
        compartment = currentMaxSizesCursor.getInt(1); // column index order just depends on the column order in the db call
        currentSizes[compartment] = currentMaxSizesCursor.getInt(0);
        currentMaxSizesCursor.moveToNext();
      }
      currentMaxSizesCursor.close();
    } catch (Exception e) {
      Log.e("ub", "CardBox.getCurrentCompartmentSizes: " + e);
    } 
    return currentSizes;
  }
  
  /**
  *   Figure out cardbox card capacities.
  */
  public static int[] computeCompartmentLimits(int numCards, int numCompartments) {
    int [] compartments = new int [numCompartments];
    if (numCards < numCompartments) {
      for (int cavernCount = 0; cavernCount < numCompartments; cavernCount++) {
        compartments[cavernCount] = numCards;
      }
    } else {      
      ArrayList cards = new ArrayList();
      for (int compartmentCount = numCompartments; compartmentCount > 0; compartmentCount--) {
        cards.add("" + numCards);
        // numCards / 2 is integer division, so the round does nothing; the halving truncates,
        // turning 5 into 2.
        numCards = Math.round(numCards / 2);
        numCards = Math.max(numCards, 1);
      }
      // fill in reverse order, so the last compartment gets the largest capacity
      int index = 0;
      for (int compartmentCount = numCompartments - 1; compartmentCount >= 0; compartmentCount--) {
        compartments[compartmentCount] = Integer.parseInt((String) cards.get(index));
        index++;
      }
    }
    return compartments;
  }
  
  /**
  *   Find first and last position for each compartment.
  *
  *   @return  An array with one entry per compartment, each containing its minimum and maximum position
  */
  private static int [][] getCardBoxInfo(SQLiteDatabase db, int deckId, int numCompartments) {    
    // Empty compartments report 0 for both minimum and maximum, so the next insert there goes to
    // position 1.
    int [][] boxInfo = new int [numCompartments][2];
    for (int cavernCount = 0; cavernCount < numCompartments; cavernCount++) {
      boxInfo[cavernCount][0] = 0;
      boxInfo[cavernCount][1] = 0;
    }
    try {
      Cursor maxCursor;
      maxCursor = db.query("cardboxes", new String [] {"compartment", "min(position)", "max(position)"}, "deck_id=\"" + deckId + "\"", null, "compartment", null, null);
      int numRows = maxCursor.getCount();
      maxCursor.moveToFirst();
      int holder;
      for (int cavernCount = 0; cavernCount < numRows; cavernCount++) {
        holder = maxCursor.getInt(0);
        boxInfo[holder][0] = maxCursor.getInt(1);
        boxInfo[holder][1] = maxCursor.getInt(2);
        maxCursor.moveToNext();
      }
      maxCursor.close();
    } catch (Exception e) {
      Log.e("ub", "CardBox.getCardBoxInfo: " + e);
    } 
    return boxInfo;
  }
    
  /**
  *  Get next card to be shown for the give deck.  
  *
  *  @param  flashCardId  The currently shown card in the deck.  
  *  @param  knowIt  Whether the currently shown card was answered correctly.
  *  @return  The next card to be tested/shown in the given deck.
  */
  public Card getNextCard(Deck theDeck, int flashCardId, boolean knowIt) {
    
    int deckId = theDeck.getId();
    int numCompartments = theDeck.getNumCompartments();
    int numCards = theDeck.getCardCount();
    Card card;
    Log.i("ub", "flash"+ "CardId: " + flashCardId);
    
    
    // The database is opened once here and closed in the finally block, so every helper below
    // shares the same handle.
    SQLiteDatabase db = openCardBox(activity);
    
    try { // db try/finally
      int [] compartmentCapacities = computeCompartmentLimits(numCards, numCompartments); // max number of cards allowed in each compartment
      int [] currentSizes = getCompartmentSizes(db, deckId, numCompartments);
      int [][] currentPositions = getCardBoxInfo(db, deckId, numCompartments);
      
      // move the current card to the next compartment if it was known, else back to the first one
      if (flashCardId > 0) {
        int newCompartment = 0;
        int newPosition = 0;
        try {
          Cursor curse = db.query("cardboxes", new String [] {"compartment"}, "deck_id=\"" + deckId + "\" AND flashcard_id=\"" + flashCardId + "\"", null, "compartment", null, null);
          int rows = curse.getCount();
          curse.moveToFirst();
          if (rows > 0) {
            int oldCompartment = curse.getInt(0);
            if (knowIt) {
              if (oldCompartment == (currentPositions.length - 1)) {
                newCompartment = oldCompartment;
                // A known card in the last compartment stays there and goes to the back behind the
                // current maximum position.
                newPosition = currentPositions[currentPositions.length - 1][1] + 1;
              } else {
                newCompartment = Math.min(oldCompartment + 1, currentPositions.length - 1);
                newPosition = currentPositions[newCompartment][1] + 1;
              }
            } else {
              // Reset position and compartment
              newCompartment = 0;
              // A missed card returns to compartment 0 behind its last position, so it is asked
              // again only after the cards already waiting there.
              newPosition = currentPositions[0][1] + 1;
            }
            
            ContentValues cv = new ContentValues();
            cv.put("compartment", newCompartment);
            cv.put("position", newPosition);
            db.update("cardboxes", cv, "deck_id=\"" + deckId + "\" AND flashcard_id=\"" + flashCardId + "\"", null);            
          } // end if rows >0
          curse.close();
        } catch (Exception e) {
          Log.e("ub", "CardBox.moveFlashCard: " + e);
        }
        // refresh sizes and positions after the move
        currentSizes = getCompartmentSizes(db, deckId, numCompartments);
        currentPositions = getCardBoxInfo(db, deckId, numCompartments);
      } 
      
      // Check for full compartments
      int fullBox = findFullCompartment(compartmentCapacities, currentSizes);
      if (fullBox >= 0) {
        // Found one
        if (fullBox == numCompartments - 1) {
          // Done (cards filled last compartment)
          card = Card.createEmpty();
        } else {
          // Send next card in compartment
          card = getCardAtPosition(db, deckId, fullBox, currentPositions[fullBox][0]);
        }
      } else {
        // No boxes full so replenish with cards that haven't already been inserted
        fillCompartmentFromDeck(db, deckId, 0, currentPositions[0][1], currentSizes[0], compartmentCapacities[0]);
        // now that we've replenished check again if any boxes are full
        currentSizes = getCompartmentSizes(db, deckId, numCompartments);
        currentPositions = getCardBoxInfo(db, deckId, numCompartments);
        fullBox = findFullCompartment(compartmentCapacities, currentSizes);
        if (fullBox >= 0) {
          card = getCardAtPosition(db, deckId, fullBox, currentPositions[fullBox][0]);
        } else {
          // With nothing full, the lowest compartment that holds any card supplies the next card.
          for (fullBox = 0; fullBox < currentSizes.length; fullBox++) {
            if (currentSizes[fullBox] > 0) break;
          }
          // all compartments empty: fall back to the first one
          if (fullBox == currentSizes.length) {
            fullBox = 0;
          }
          card = getCardAtPosition(db, deckId, fullBox, currentPositions[fullBox][0]);
        }
      }
      
    } finally {
      db.close();
    }
    
    return card;
  }
  
  public final String formatScore(SQLiteDatabase db, int deckId, String score_format) {
    
    int [] deckInfo =  getDeckInfo(deckId);
    int numCompartments = deckInfo[0];    
    // The maximum score assumes every card sits in the last compartment, which is worth
    // numCompartments - 1 points per card.
    int maxScore = (numCompartments - 1) * deckInfo[1];
    int [] theBoxes = getCompartmentSizes(db, deckId, numCompartments); 
    
    int score = 0;
    for (int cavernCount = 0; cavernCount < theBoxes.length; cavernCount++) {
      // Each card scores its compartment index, so cards in compartment 0 add nothing.
      score += theBoxes[cavernCount] * cavernCount;
    }
    
    DecimalFormat myFormatter = new DecimalFormat(score_format);
    double totalDouble;
    if (maxScore == 0) {
      totalDouble = 0;
    } else {
      totalDouble = ((double) score / (double) maxScore) * 100;
    } 
    
    try {
      // Formatting and then parsing back rounds the percentage to the pattern's precision, such as
      // one decimal for "###.#".
      totalDouble = myFormatter.parse(myFormatter.format(totalDouble)).doubleValue();
    } catch (ParseException e) {
      totalDouble = 0;
      e.printStackTrace();
    }
    return "" + totalDouble;
  }
  
  /**
  *  @return An integer array of length numCompartments, each entry containing the number of cards
  *          in that compartment of the given deck.
  */
  public final int [] getCompartmentCounts(int deckId, int numCompartments) {
    int [] theBoxes;
    SQLiteDatabase db = openCardBox(activity);
    theBoxes = new int [numCompartments];
    for (int cavernCount = 0; cavernCount < numCompartments; cavernCount++) {
      theBoxes[cavernCount] = 0;
    }
    
    try {
      Cursor cursor;
      cursor = db.query("cardboxes", new String [] {"compartment", "count(compartment)"}, "deck_id=\"" + deckId + "\"", null, "compartment", null, null);
       int numRows = cursor.getCount();
       cursor.moveToFirst();
       int theRow;
       for (int cavernCount = 0; cavernCount < numRows; cavernCount++) {
         theRow = cursor.getInt(0);
         theBoxes[theRow] = cursor.getInt(1);
         cursor.moveToNext();
       }
       cursor.close();
    } catch (Exception e) {
      Log.e("ub", "CardBox.getCardBoxInfo: " + e);
      
    } finally {
      db.close();
    }
    return theBoxes;
  }
  
  /**
  *   Removes all cardbox entries for the given deck_id
  */
  public final void clearDeck(int deckId) {
    SQLiteDatabase db = openCardBox(activity);
    resetDeck(db, deckId);
    db.close();
  }
  
  /**
  *  Query the db for information about the given deck.  
  *
  *  @return An integer array containing info about the given deck.  
  *          Entry zero is the number of compartments the deck has.
  *          Entry one is the number of cards the deck has.
  *          Returns all 0 values if the info could not be found.
  */
  public final int [] getDeckInfo(int deckId) {
    SQLiteDatabase db =  Deck.openDeckDatabase(activity, category.getName());
    int [] stuff = new int [2];
    if (db != null) {
      try {
        Cursor cards;
        // The inner join with group by means a deck with no flashcards returns no row, so it
        // reports 0 compartments and 0 cards.
        cards = db.query("decks, flashcards", new String [] {"decks.num_compartments", "count(flashcards.id)"}, "decks.id=\"" + deckId + "\" AND flashcards.deck_id=decks.id", null, "flashcards.deck_id", null, null);
        if (cards.getCount() > 0) {
           // col 0 = number of compartments
        cards.moveToFirst();
        stuff[0] = cards.getInt(0);
        // col 1 = number of cards
        stuff[1] = cards.getInt(1);
        }
        cards.close();
      } catch (Exception e) {
        Log.e("ub", "CardBox.getDeckInfo: " + e);
      } finally {
        db.close();
      }
    }     
     return stuff;
  }
  
}
