/*
 * Reads a word list stored in IND resources: a header of named sections, each pointing at a table
 * of fixed-size groups of four-byte entry records followed by compressed names. Lookups pick a
 * group by comparing the key's first two characters with each group's prefix pair, then scan
 * entries in order through getEntry, which decodes one group at a time into entryCache and swaps
 * in another IND block when the group lives there. Long-form entries lead through descend to child
 * indexes one level deeper.
 */
package com.quanetix.android.ubca.catalog;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.resources.ConflictTable;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.util.SearchKey;
import com.quanetix.android.ubca.utility.CompressedText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;

public final class IndexFile implements EntryIndex {
    /**
     * Entries per group, except that the last group holds lastGroupSize; a position's group is the
     * position divided by this.
     */
    private int groupSize;
    private int groupCount;
    private int lastGroupSize;
    private int[] groupBlockIds;
    private int[] groupOffsets;
    private CharRange[] prefixRanges;
    private int totalSize;
    /**
     * Group currently decoded into entryCache; init and block swaps set it above 255, which no
     * group index reaches because groupCount is one unsigned byte.
     */
    private int loadedGroup;
    private Context context;
    private String path;
    private int type;
    private int dictionaryId = 0;
    private int level = 0;
    private int blockId;
    private int offset;
    private int defaultBlockId;
    /**
     * Table start in the default block; getEntry restores it when returning there and uses 0 in
     * any other block.
     */
    private int baseOffset;
    private boolean cacheable = false;
    private boolean verified = false;
    private ResourceEntry indexBlock = null;
    private ResourceEntry altIndexBlock = null;
    /**
     * Block id held in altIndexBlock, -1 until another block has been loaded.
     */
    private int currentBlockId = -1;
    private IndexFile parentIndex = null;
    private IndexFile childIndex = null;
    /**
     * Decoded entries of loadedGroup in slot order; getEntry hands out these shared objects and
     * writes the level onto them on every read.
     */
    private Vector entryCache = new Vector();
    private ConflictTable relatedIndex = null;
    private boolean available = true;

    /**
     * Scans the section header of the path's IND resource: byte 2 is the section count, and each
     * section has a type byte, a block id byte, a two-byte big-endian offset and a zero-terminated
     * name. Only the section whose position equals flags is kept and initialized; a path with no
     * IND resource marks the index unavailable.
     */
    public IndexFile(Context ctx, String path2, int dictionaryId2, int flags) {
        this.context = ctx;
        ResourceEntry indexResource = ResourceDB.getInstance(ctx).findByExtra(ctx, path2, "IND");
        if (indexResource != null) {
            byte[] data = indexResource.getData();
            int numGroups = data[2];
            int[] localBlockIds = new int[numGroups];
            int[] localOffsets = new int[numGroups];
            this.dictionaryId = dictionaryId2;
            int pos = 2;
            for (int i = 0; i < numGroups; i++) {
                int pos2 = pos + 1;
                byte groupType = data[pos2];
                int pos3 = pos2 + 1;
                byte localBlockId = data[pos3];
                int pos4 = pos3 + 1;
                // offset takes each section's value while scanning and keeps the chosen section's
                // value.
                this.offset = ((data[pos4] & 255) << 8) | (data[pos4 + 1] & 255);
                pos = pos4 + 1;
                localBlockIds[i] = localBlockId;
                localOffsets[i] = this.offset;
                String lastWord = "";
                while (true) {
                    pos++;
                    byte ch = data[pos];
                    if (ch == 0) {
                        break;
                    }
                    lastWord = lastWord + ((char) ch);
                }
                if (i == flags) {
                    this.path = path2;
                    this.type = groupType;
                    this.blockId = localBlockId;
                    this.defaultBlockId = localBlockId;
                    this.baseOffset = this.offset;
                    init();
                    return;
                }
            }
            return;
        }
        this.available = false;
    }

    /**
     * Builds the sub-index a long-form entry points to: the entry's extra byte is the block id,
     * its marker the type flags and its offset the table start, one level below the parent.
     */
    private IndexFile(Context ctx, IndexFile parentIndex2, WordEntry parentEntry) {
        this.context = ctx;
        this.dictionaryId = parentIndex2.dictionaryId;
        this.level = parentIndex2.level + 1;
        this.parentIndex = parentIndex2;
        this.path = parentIndex2.path;
        this.blockId = parentEntry.getExtraByte();
        this.defaultBlockId = this.blockId;
        parentEntry.getName();
        this.type = parentEntry.getMarker();
        this.offset = parentEntry.getOffset();
        this.baseOffset = this.offset;
        init();
    }

    private IndexFile(Context ctx, String path2, String subKey, int type2, int blockId2, int offset2, int dictionaryId2) {
        this.context = ctx;
        this.dictionaryId = dictionaryId2;
        this.path = path2;
        this.type = type2;
        this.blockId = blockId2;
        this.defaultBlockId = this.blockId;
        this.offset = offset2;
        this.baseOffset = offset2;
        init();
    }

    /**
     * Reads the same section header as the public constructor but builds an IndexFile for every
     * section, appending its name to vi and its index to vb in step so both share positions.
     * Returns the section count, or 0 when the path has no IND resource.
     */
    public static int loadSections(Context ctx, String path2, int dictionaryId2, Vector vi, Vector vb) {
        ResourceEntry indexResource = ResourceDB.getInstance(ctx).findByExtra(ctx, path2, "IND");
        if (indexResource == null) {
            return 0;
        }
        byte[] data = indexResource.getData();
        int pos = 2;
        int numGroups = data[2];
        int[] localBlockIds = new int[numGroups];
        int[] localOffsets = new int[numGroups];
        for (int i = 0; i < numGroups; i++) {
            int elementType = data[pos + 1];
            int localBlockId = data[pos + 2];
            int localOffset = ((data[pos + 3] & 255) << 8) | (data[pos + 4] & 255);
            // pos stops on the last offset byte so the name loop's pre-increment lands on the
            // first character.
            int pos2 = pos + 4;
            pos = pos2;
            localBlockIds[i] = localBlockId;
            localOffsets[i] = localOffset;
            String lastWord = "";
            // Section name is a zero-terminated string after the header bytes.
            while (true) {
                pos++;
                if (data[pos] == 0) {
                    break;
                }
                lastWord = lastWord + ((char) data[pos]);
            }
            vi.add(new HeadWord(lastWord));
            vb.add(new IndexFile(ctx, path2, ((HeadWord) vi.elementAt(i)).getName(), elementType, localBlockId, localOffset, dictionaryId2));
        }
        return numGroups;
    }

    /**
     * Scans forward comparing the key, ignoring case, with each name cut to the key's length, and
     * returns the first position whose name begins with the key. It stops with -1 at the first
     * name sorting after the key, so entries must ascend; example with key "cat": "Ca" sorts below
     * and is passed, "Cats" matches.
     */
    private int findNameIndex(String helpKey, int startIdx) {
        int idx = -1;
        int hkeyLen = helpKey.length();
        int i = startIdx;
        while (true) {
            if (i >= this.totalSize) {
                break;
            }
            String itemName = getEntry(i).getName();
            int matchLen = hkeyLen;
            if (matchLen > helpKey.length()) {
                matchLen = helpKey.length();
            }
            int compareValue = helpKey.compareToIgnoreCase(itemName.substring(0, matchLen > itemName.length() ? itemName.length() : matchLen));
            if (compareValue == 0) {
                idx = i;
                break;
            } else if (compareValue < 0) {
                break;
            } else {
                i++;
            }
        }
        if (idx == this.totalSize) {
            return -1;
        }
        return idx;
    }

    /**
     * Same ordered scan as findNameIndex, but it continues through every name beginning with the
     * key and adds the non-long-form ones to results, up to maxCount. Long-form matches are
     * skipped uncounted; the count rises even when results already held an equal entry.
     */
    private int collectMatchesFrom(TreeSet results, String helpKey, int startIdx, int maxCount) {
        int hkeyLen = helpKey.length();
        int found = 0;
        int i = startIdx;
        while (i < this.totalSize && found < maxCount) {
            WordEntry itemWe = getEntry(i);
            String itemName = itemWe.getName();
            int matchLen = hkeyLen;
            if (matchLen > helpKey.length()) {
                matchLen = helpKey.length();
            }
            int compareValue = helpKey.compareToIgnoreCase(itemName.substring(0, matchLen > itemName.length() ? itemName.length() : matchLen));
            if (compareValue == 0) {
                if (!itemWe.isLongForm()) {
                    found++;
                    results.add(itemWe);
                }
                i++;
            } else if (compareValue < 0) {
                break;
            } else {
                i++;
            }
        }
        return found;
    }

    // Reads the group table: count, group size, last group size, then per group a two-char prefix, block id and offset.
    private void init() {
        this.loadedGroup = 99999;
        int tabStart = this.offset;
        String indexPath = this.path;
        // Block ids above 0 are appended to the path to name a further IND resource; 0 and
        // negative ids use the bare path.
        if (this.blockId > 0) {
            indexPath = this.path + this.blockId;
        }
        this.indexBlock = ResourceDB.getInstance(this.context).findByExtra(this.context, indexPath, "IND");
        byte[] indexData = this.indexBlock.getData();
        int tabStart2 = tabStart + 1;
        this.groupCount = indexData[tabStart] & 255;
        this.groupBlockIds = new int[this.groupCount];
        this.groupOffsets = new int[this.groupCount];
        this.prefixRanges = new CharRange[this.groupCount];
        int tabStart3 = tabStart2 + 1;
        this.groupSize = indexData[tabStart2] & 255;
        this.lastGroupSize = indexData[tabStart3] & 255;
        int tabStart5 = tabStart3;
        for (int i = 0; i < this.groupCount; i++) {
            tabStart5++;
            this.prefixRanges[i] = new CharRange();
            this.prefixRanges[i].startChar = (char) indexData[tabStart5];
            int tabStart6 = tabStart5 + 1;
            this.prefixRanges[i].endChar = (char) indexData[tabStart6];
            int tabStart7 = tabStart6 + 1;
            this.groupBlockIds[i] = indexData[tabStart7];
            int tabStart8 = tabStart7 + 1;
            this.groupOffsets[i] = ((indexData[tabStart8] & 255) << 8) | (indexData[tabStart8 + 1] & 255);
            tabStart5 = tabStart8 + 1;
        }
        if ((this.type & WordEntry.FLAG_SEARCHABLE) != 0) {
            this.relatedIndex = new ConflictTable(this.context, this.path);
        }
        // Example: 4 groups of 20 with 7 in the last give 3 × 20 + 7 = 67 entries.
        this.totalSize = ((this.groupCount - 1) * this.groupSize) + this.lastGroupSize;
    }

    @Override
    public final EntryIndex getParent() {
        return this.parentIndex;
    }

    public final boolean isAvailable() {
        return this.available;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final boolean isLeaf() {
        return (this.type & WordEntry.FLAG_BRANCH) == 0;
    }

    /**
     * Exact mode collects at most one entry and returns -1 when the greatest entry in results is
     * named exactly prefix, case included; otherwise the number collected, at most 20, is
     * returned.
     */
    @Override
    public final int collectMatches(TreeSet results, String prefix, int caseSensitive, boolean exactOnly) {
        if (prefix.length() == 0) {
            return 0;
        }
        String hkey = prefix.substring(0, Math.min(2, prefix.length()));
        int startGroup = 0;
        while (startGroup < this.groupCount && !(hkey.compareToIgnoreCase(this.prefixRanges[startGroup].startChar + "" + this.prefixRanges[startGroup].endChar) <= 0)) {
            startGroup++;
        }
        // Steps back one group so the scan starts earlier. Example: pairs "ab", "ca", "fo" and key
        // "ce" stop at group 2, so the scan starts at group 1.
        if (startGroup > 0) {
            startGroup--;
        }
        int m = collectMatchesFrom(results, prefix, this.groupSize * startGroup, exactOnly ? 1 : 20);
        // An empty result set returns the count without reading results.last().
        if (!exactOnly || results.isEmpty() || !((WordEntry) results.last()).getName().equals(prefix)) {
            return m;
        }
        return -1;
    }

    /**
     * Creates the child index a long-form entry points to and remembers it as childIndex,
     * replacing any earlier child.
     */
    @Override
    public final EntryIndex descend(WordEntry parentEntry, int parentSectionId) {
        this.childIndex = new IndexFile(this.context, this, parentEntry);
        if (this.cacheable && (this.parentIndex != null || getSize() / 10 < 0)) {
            this.childIndex.cacheable = true;
        }
        return this.childIndex;
    }

    /**
     * For each letter a to z, finds the first entry beginning with it, inserts a Suggestion into
     * keys in letter order ahead of existing items, and appends "letter,position," to the result.
     * Letters without entries are left out; entries for a at 0 and b at 15 only give "a,0,b,15,".
     */
    @Override
    public final String buildLetterIndex(ArrayList keys) {
        String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        String fullList = "";
        int j = 0;
        int insertAt = 0;
        int startGroup = 0;
        while (j < letters.length) {
            String letterKey = letters[j];
            String hkey = letterKey.substring(0, Math.min(2, letterKey.length()));
            while (startGroup < this.groupCount && !(hkey.compareToIgnoreCase(this.prefixRanges[startGroup].startChar + "" + this.prefixRanges[startGroup].endChar) <= 0)) {
                startGroup++;
            }
            if (startGroup > 0) {
                startGroup--;
            }
            int idx = findNameIndex(letterKey, startGroup * this.groupSize);
            if (idx != -1) {
                keys.add(insertAt, new Suggestion(letters[j], idx));
                insertAt++;
                fullList = fullList + letters[j] + "," + idx + ",";
            }
            j++;
        }
        return fullList;
    }

    /**
     * Gives null unless the type has the searchable flag and init built the ConflictTable.
     */
    @Override
    public final Vector findRelated(HashSet wordIds) {
        if ((this.type & WordEntry.FLAG_SEARCHABLE) == 0 || this.relatedIndex == null) {
            return null;
        }
        return this.relatedIndex.findConflicts(wordIds);
    }

    /**
     * Splits the position into group and slot: with groupSize 20, position 45 is slot 5 of group
     * 2. Crossing a group boundary decodes the new group.
     */
    @Override
    public final WordEntry getEntry(int idx) {
        int blockIdx = idx / this.groupSize;
        int gapIdx = idx - (this.groupSize * blockIdx);
        // The group lives in another index block: load it and swap it with the current one.
        if (this.groupBlockIds[blockIdx] != this.blockId) {
            if (this.groupBlockIds[blockIdx] != this.currentBlockId) {
                this.currentBlockId = this.groupBlockIds[blockIdx];
                String altPath = this.path;
                if (this.currentBlockId > 0) {
                    altPath = this.path + this.currentBlockId;
                }
                Log.i("ub", "otherR tmp: " + altPath);
                this.altIndexBlock = ResourceDB.getInstance(this.context).findByExtra(this.context, altPath, "IND");
                if (this.altIndexBlock == null) {
                    Log.e("ub", "Missing portion of index:" + altPath);
                }
            }
            // The swap puts the group's block in indexBlock and keeps the old one as the
            // alternate, so moving back swaps again without a lookup; group offsets then count
            // from 0 outside the default block.
            if (this.groupBlockIds[blockIdx] == this.currentBlockId) {
                ResourceEntry temp = this.indexBlock;
                int t = this.currentBlockId;
                this.indexBlock = this.altIndexBlock;
                this.altIndexBlock = temp;
                this.currentBlockId = this.blockId;
                this.blockId = t;
                this.offset = this.blockId == this.defaultBlockId ? this.baseOffset : 0;
            }
            this.loadedGroup = 9999;
        }
        if (blockIdx != this.loadedGroup) {
            this.entryCache.clear();
            this.loadedGroup = blockIdx;
            byte[] data = this.indexBlock.getData();
            int startPos = this.offset + this.groupOffsets[blockIdx];
            // Records take four bytes each, so names start right after them; a last group of 7
            // puts them 28 bytes past startPos.
            int endPos = startPos + ((blockIdx == this.groupCount - 1 ? this.lastGroupSize : this.groupSize) << 2);
            CompressedText ct = CompressedText.getInstance(this.context, data, endPos, true);
            Context context2 = this.context;
            // Names split on "|" pair in order with the records at startPos + 4·i.
            String[] splitNames = InAppBilling.splitString(ct.decode(data, endPos, this.groupSize), "|");
            for (int i = 0; i < splitNames.length; i++) {
                this.entryCache.add(new WordEntry(data, startPos + (i << 2), splitNames[i], this.dictionaryId));
            }
        }
        WordEntry we = (WordEntry) this.entryCache.elementAt(gapIdx);
        we.setLevel(this.level);
        we.noteVisit(false);
        return we;
    }

    @Override
    public final int getSize() {
        return this.totalSize;
    }

    @Override
    public final int getSectionId() {
        return -1;
    }

    /**
     * Returns the first position whose name begins with helpKey, or -1; an empty key gives 0. Uses
     * the same group step-back as collectMatches.
     */
    @Override
    public final int findPosition(String helpKey) {
        if (helpKey.length() == 0) {
            return 0;
        }
        String hkey = helpKey.substring(0, Math.min(2, helpKey.length()));
        int startGroup = 0;
        while (startGroup < this.groupCount) {
            if (hkey.compareToIgnoreCase(this.prefixRanges[startGroup].startChar + "" + this.prefixRanges[startGroup].endChar) <= 0) {
                break;
            }
            startGroup++;
        }
        if (startGroup > 0) {
            startGroup--;
        }
        return findNameIndex(helpKey, startGroup * this.groupSize);
    }

    /**
     * Tries the cleaned term, then its SearchKey form; a null term gives null. Example: "cat." is
     * searched as "cat".
     */
    @Override
    public final WordEntry lookup(String term) {
        WordEntry found = null;
        if (term != null) {
            // Strips trailing non-alphanumeric characters; a term with none left gives null.
            while (term.length() > 0 && !Character.isLetterOrDigit(term.charAt(term.length() - 1))) {
                if (term.length() > 0) {
                    term = term.substring(0, term.length() - 1);
                }
            }
            if (term.length() == 0) {
                return null;
            }
            Log.i("ub", this.path + " glimpsing for entry: " + term);
            int idx = findPosition(term);
            if (idx == -1) {
                idx = findPosition(new SearchKey(term).toString());
            }
            if (idx != -1) {
                found = getEntry(idx);
            }
        }
        return found;
    }
}
