/*
 * Declares the operations shared by word indexes: counting and positional access to entries,
 * prefix search, letter and related-entry lookups, and descent into a child index with a link back
 * to its parent.
 */
package com.quanetix.android.ubca.catalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;

public interface EntryIndex {
    int collectMatches(TreeSet results, String query, int queryIndex, boolean exactOnly);

    EntryIndex descend(WordEntry parentEntry, int position);

    String buildLetterIndex(ArrayList results);

    Vector findRelated(HashSet entries);

    WordEntry getEntry(int index);

    int getSize();

    int getSectionId();

    int findPosition(String prefix);

    WordEntry lookup(String queryTerm);

    String getLabel();

    EntryIndex getParent();

    boolean isLeaf();
}
