/*
 * Finds pairwise conflicts among a set of WordEntry items using binary tables loaded from resource
 * records. Table 0 holds a header and a six-byte index entry per item id. Each entry points into
 * one of the tables, either at a list of conflict records or, for a multi-drug item, at a list of
 * member ids. findConflicts marks multi-drug members, then runs addPairConflicts on each pair of
 * distinct ids. addPairConflicts expands multi-drug items recursively, and the pairs found are
 * returned sorted by rank.
 */
package com.quanetix.android.ubca.resources;

import android.content.Context;

import com.quanetix.android.ubca.catalog.WordEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public final class ConflictTable
{
  public ConflictTable(Context ctxt, String resBundle)
  {
    ResourceDB driContDB = ResourceDB.getInstance(ctxt);
    ResourceEntry intbl0 = driContDB.findByExtra(ctxt,  resBundle, "INT");
    byte[] data;
    if (intbl0 != null)
    {
      data = intbl0.getData();
      if (data != null && data.length > 1 && data[1] > 0)
      {
        // Byte 1 of the first record gives the table count, and as a signed byte it only passes
        // the check for 1 to 127. Tables 1 onward come from records named resBundle followed by
        // the table number. Any that are missing stay as the one-byte placeholders made here,
        // which the bounds checks later reject.
        byte nRecords = data[1];
        table = new byte[nRecords][1];
        table[0] = new byte[data.length];
        System.arraycopy(data, 0, table[0], 0, data.length);
        for (int i = 1; i < nRecords; i++)
        {
          ResourceEntry rec = driContDB.findByExtra(ctxt, resBundle+i, "INT");
          if (rec != null)
          {
            data = rec.getData();
            if (data != null)
            {
              table[i] = new byte[data.length];
              System.arraycopy(data, 0, table[i], 0, data.length);
            }
          }
        }
      }
    }
  }

  public final Vector findConflicts(Set wordEntries)
  {
    if (table == null)
    {
      // Null, not an empty vector, signals that no table was loaded.
      return null;
    }
    Vector result = new Vector();
    HashSet drugds = new HashSet(wordEntries);
    Object[] entries = wordEntries.toArray();
    Object d1;
    int i, j;
    for (i = 0; i < entries.length; i++)
    {
      d1 = entries[i];
      // Adds the member ids of each multi-drug entry to a copy of the set, leaving the caller's
      // set unchanged here.
      markMultiDrug(drugds, ((WordEntry)d1).getId(), true);
    }
    for (i = 0; i < entries.length; i++)
    {
      d1 = entries[i];
      // With multi false, markMultiDrug only tests the entry and adds nothing to the set.
      markMultiDrug(wordEntries, ((WordEntry)d1).getId(), false);
      // Each unordered pair is tried once, and pairs with equal ids are skipped.
      for (j = i+1; j < entries.length; j++)
      {
        Object d2 = entries[j];
        if (((WordEntry)d1).getId() != ((WordEntry)d2).getId())
        {
          addPairConflicts((WordEntry)entries[i], (WordEntry)entries[j], result);
        }
      }
    }
    // Lower ranks sort first.
    Collections.sort(result, new RankComparator(this));
    return result;
  }

	//
	// private
	//

private byte[][] table = null;
private boolean loaded = false;

/**
 * True when off and len are non-negative and off to off+len fits inside data. Writing the test as
 * data.length - len avoids int overflow in off + len.
 */
private static boolean inBounds(byte[] data, int off, int len)
{
  return data != null && off >= 0 && len >= 0 && off <= data.length - len;
}
  
private String addPairConflicts(WordEntry t, WordEntry u, Vector result)
{
  String resultStr = null;
  WordEntry d2 = u, d1 = t;
  // The loop repeats only after the two items are swapped. Every other path returns, and after a
  // swap the high item is no longer multi-drug, so the body runs at most twice. The returned
  // string is null on every path except an unloaded table.
  while (table != null)
  {
    // Table 0 needs an 11-byte header: byte 6 is the record size, and bytes 7 to 10 form a
    // big-endian base offset, dop. For bytes 00 00 01 00, dop is 256.
    if (!inBounds(table[0], 0, 11))
      return resultStr;
      // size of one record in the data tables
    int recSize = table[0][6] & 0xff;
      // detail offset page
    int dop = ((((table[0][7] & 0xff) << 8 | (table[0][8] & 0xff)) << 8 | (table[0][9] & 0xff)) << 8) | (table[0][10] & 0xff);
      // locations of the entries of d1 and d2 in the index table
    int lo1 = (d1.getId() - 1) * 6 + 11;
    // Index entries start at byte 11, six bytes per id counted from 1, so id 3 sits at (3 - 1) * 6
    // + 11 = 23. Each entry holds the id in two bytes, a record count, a table number and a
    // two-byte offset into that table.
    int hi1 = (d2.getId() - 1) * 6 + 11;
    if (!inBounds(table[0], lo1, 6) || !inBounds(table[0], hi1, 6))
      return resultStr;
    int lohi1 = ((table[0][lo1] & 0xff) << 8) | (table[0][lo1 + 1] & 0xff);
    int lohi2 = ((table[0][hi1] & 0xff) << 8) | (table[0][hi1 + 1] & 0xff);
    // A stored id that differs from the requested one is only printed, and the lookup goes on.
    if (lohi1 != d1.getId() || lohi2 != d2.getId())
      System.out.println("PROBLEMS");
    int pn1 = table[0][lo1 + 2] & 0xff;
    int pn2 = table[0][hi1 + 2] & 0xff;
    int lolohi = table[0][lo1 + 3] & 0xff;
    int hihi = table[0][hi1 + 3] & 0xff;
    int pos = ((table[0][lo1 + 4] & 0xff) << 8) | (table[0][lo1 + 5] & 0xff);
    int loRec = ((table[0][hi1 + 4] & 0xff) << 8) | (table[0][hi1 + 5] & 0xff);
    if (lolohi >= table.length || hihi >= table.length)
      return resultStr;
    byte[] lotbl = table[lolohi];
    byte[] hitbl = table[hihi];
    if (!inBounds(lotbl, pos, 3) || !inBounds(hitbl, loRec, 3))
      return resultStr;
    // A record whose third byte is 0xff marks a multi-drug item, whose records are two-byte member
    // ids instead of conflict records.
    boolean lomulti = ((lotbl[pos + 2] & 0xff) == 0xff),
            himulti = ((hitbl[loRec + 2] & 0xff) == 0xff);
    int pt = 0;
    if (himulti && !lomulti) // switch order of high and low and start over
    {
      WordEntry temp = d1;
      d1 = d2;
      d2 = temp;
      continue;
    }
    if (himulti)
    {
        // both are multi-drug items: test each item in the hi table against the low item
      for (int rec = 0; rec < pn2; rec++)
      {
        pt = rec * recSize + loRec;
        if (!inBounds(hitbl, pt, 2))
          break;
        int id = ((hitbl[pt] & 0xff) << 8) | (hitbl[pt+1] & 0xff);
        // Each member is tested against the low item under the high item's name, so when both
        // items are multi-drug the recursion expands both sides.
        addPairConflicts(d1, new WordEntry(d2.getName(), id, -1, 0, null), result);
      }
    }
    else
    {
      for (int rec = 0; rec < pn1; rec++)
      {
        // Ordinary conflict records are recSize apart and need five bytes: the other item's id, a
        // level byte and a two-byte detail offset.
        pt = rec * recSize + pos;
        if (!inBounds(lotbl, pt, lomulti ? 2 : 5))
          break;
        int id = ((lotbl[pt] & 0xff) << 8) | (lotbl[pt+1] & 0xff);
        if (lomulti)
        {
            // test each item in the low table against the high item
          addPairConflicts(d2, new WordEntry(d1.getName(), id, -1, 0, null), result);
        }
        else
        {
            // Get the level
          int drugLevel = lotbl[pt + 2] & 0xff;
          int hpt = ((lotbl[pt + 3] & 0xff) << 8) | (lotbl[pt + 4] & 0xff);
            // offset of the detail, relative to the detail offset page
          if (id == d2.getId())
          {
            // Only a record naming the high item's id adds a pair, so a conflict is found only in
            // the low item's list. Its rank is the level byte, and its offset is hpt plus dop, for
            // example 16 + 256 = 272.
            result.add(new ConflictPair(d1.getName(), d2.getName(), hpt + dop, drugLevel));
          }
        }
      }
    }
    return resultStr;
  }
  return "<message>Not initialized</message>";
}


  /**
   * Looks up the index entry of item id lo1 and returns true when it points at a multi-drug
   * record. With multi set, it also adds one WordEntry per member id to mark. It expects table to
   * be non-null, which findConflicts checks first.
   */
  private boolean markMultiDrug(Set mark, int lo1, boolean multi)
  {
    int pt = 0;
    if (!inBounds(table[0], 0, 11))
      return false;
      // size of one record in the data tables
    int recSize = table[0][6] & 0xff;
      // location of the item's entry in the index table
    int lo = (lo1 - 1) * 6 + 11;
    if (!inBounds(table[0], lo, 6))
      return false;
    // h1 is the record offset, h2 the table number and h3 the record count, read from bytes 4-5, 3
    // and 2 of the index entry.
    int h1 = ((table[0][lo+4] & 0xff) << 8) | (table[0][lo + 5] & 0xff);
    int h2 = (table[0][lo+3] & 0xff);
    int h3 = (table[0][lo+2] & 0xff);
    if (h2 >= table.length)
      return false;
    byte[] currTable = table[h2];
    if (!inBounds(currTable, h1, 3))
      return false;
    if ((currTable[h1+2] & 0xff) == 0xff)
    {
      if (multi)
      {
          // add each item of the multi-drug entry
        for (int rec = 0; rec < h3; rec++)
        {
          pt = rec * recSize + h1;
          if (!inBounds(currTable, pt, 2))
            break;
          lo1 = ((currTable[pt] & 0xff) << 8) | (currTable[pt+1] & 0xff);
          mark.add(new WordEntry("multi-drug item", lo1, -1, 0, null));
        }
      }
      return true;
    }
    return false;
  }

}
