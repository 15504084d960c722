/*
 * Cards come either from a cursor row through the public constructor, or from createEmpty, whose
 * card has empty texts and is the only one with finished set. The static helpers query the
 * flashcards table of an open database: getCard for one id, getDeckCardCursor for an ordered
 * cursor the caller must close, and getDeckCardMap for the set of a deck's ids.
 */
package com.quanetix.android.ubca.flashcard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * One flashcard of a deck, read from the flashcards table of the deck database:
 * flashcards(id, deck_id, question, question_type, answer, answer_type, answer_id, notes).
 * The types are content types: "text/plain", "text/html", "image/jpeg" or "application/ub-link"
 * (the text is then a record link).
 */
public final class Card {
  
  private int         id;
  private String      question;
  private String      questionType;
  private String      answer;
  private String      answerType;
  private int         answerId;
  private String      notes;
  /**
   * Set only by the private constructor, so every card read from a row reports false.
   */
  private boolean     finished;
  
  /**
  *   Reads the card at the cursor's current row.
  */
  public Card(Cursor curs) {
    // The cursor must already sit on a row; a missing column makes getColumnIndexOrThrow throw
    // IllegalArgumentException.
    id = curs.getInt(curs.getColumnIndexOrThrow("id"));
    question = curs.getString(curs.getColumnIndexOrThrow("question"));
    questionType = curs.getString(curs.getColumnIndexOrThrow("question_type"));
    answer = curs.getString(curs.getColumnIndexOrThrow("answer"));
    answerType = curs.getString(curs.getColumnIndexOrThrow("answer_type"));
    answerId = curs.getInt(curs.getColumnIndexOrThrow("answer_id"));
    // A NULL notes column leaves notes null: the card has no notes.
    notes = curs.getString(curs.getColumnIndexOrThrow("notes"));
  }
  
  /**
   * answerId stays 0 and notes stays null, since only the fields listed are filled.
   */
  private Card() {
    id = 0;
    question = "";
    questionType = "";
    answer = "";
    answerType = "";
    finished = true;
  }
  
  /**
  *   The card returned when the deck is done (all cards reached the last compartment).
  */
  public static Card createEmpty() {
    return new Card();
  }
  
  public final  int  getId() {  
    return id;
  }
  
  public final  boolean  isFinished() {  
    return finished;
  }
  
  public final  String  getQuestion() {  
    return question;
  }
  
  public final  void  setQuestion(String question) {  
    this.question = question;
  }
  
  public final  String  getQuestionType() {  
    return questionType;
  }
  
  public final  String  getAnswer() {  
    return answer;
  }
  
  public final  void  setAnswer(String answer) {  
    this.answer = answer;
  }
  
  public final  String  getAnswerType() {  
    return answerType;
  }
  
  public final  int  getAnswerId() {  
    return answerId;
  }
  
  public final  String  getNotes() {  
    return notes;
  }
  
  /**
  *   Return the card with the given id, or null if there is none.
  */
  public static Card getCard(SQLiteDatabase db, int cardId) {
    Card card = null;
    // All columns are selected so the row constructor finds every name it asks for; the id is
    // bound as text.
    Cursor curs = db.query("flashcards", new String [] {"*"}, "id=?", new String [] {"" + cardId}, null, null, null);
    // Only the first matching row is read; no row leaves card null.
    if (curs.moveToFirst()) {
      card = new Card(curs);
    }
    curs.close();
    return card;
  }
  
  /**
  *   Return all cards of the given deck, in the order they enter the cardbox.
  */
  public static Cursor getDeckCardCursor(SQLiteDatabase db, int deckId) {
    // Sorted by id ascending; the returned cursor stays open, so the caller closes it.
    return db.query("flashcards", new String [] {"*"}, "deck_id=?", new String [] {"" + deckId}, null, null, "id");
  }
  
  /**
  *   Return a hash map containing all card id's of the given deck (the id is both key and value).
  */
  public static HashMap getDeckCardMap(SQLiteDatabase db, int deckId) {
    HashMap ids = new HashMap();
    Cursor curs = db.query("flashcards", new String [] {"id"}, "deck_id=?", new String [] {"" + deckId}, null, null, null);
    while (curs.moveToNext()) {
      // Column 0 is id, the only column selected; e.g. a deck with cards 4 and 9 yields {4=4,
      // 9=9}.
      Integer cardId = new Integer(curs.getInt(0));
      ids.put(cardId, cardId);
    }
    curs.close();
    return ids;
  }
}
