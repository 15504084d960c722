/*
 * Represents one word in an index, built from fields or decoded from a four-byte record read by
 * IndexFile. A record holds a word id with an optional variant, or, for long-form entries, a
 * marker byte of flags, a block id and an offset leading to a sub-index. Sorting uses a lowercase
 * key of name, dictionary and either id or pointer.
 */
package com.quanetix.android.ubca.catalog;

import com.quanetix.android.ubca.utility.HttpUtil;

public final class WordEntry implements Comparable {
    private static byte FLAG_SHORT = 1;
    private static byte FLAG_LONG = (byte) 128;
    /**
     * FLAG_BRANCH and FLAG_SEARCHABLE are tested against a long-form marker once IndexFile uses it
     * as a child's type.
     */
    public static byte FLAG_BRANCH = 64;
    public static byte FLAG_SEARCHABLE = 32;
    private boolean shadowed = false;
    private int level = 0;
    private int variant = 0;
    private int reserved = 0;
    private int rank = -1;
    private boolean examples = false;
    private boolean pinned = false;
    private boolean images = false;
    private boolean audio = false;
    private int dictionaryId = 0;
    private String alias = null;
    private String name;
    private boolean longForm;
    private int id;
    private byte marker;
    private int extraByte;
    private int offset;

    /**
     * Delegates with dictionary id 0, neither long form nor shadowed, and no alias.
     */
    public WordEntry(String name2, int id2, int variant2, int reserved2, String alias2) {
        this(name2, id2, variant2, 0, false, false, null);
    }

    public WordEntry(String name2) {
        this.name = name2;
    }

    public WordEntry(String name2, int id2, int variant2, int dictionaryId2, boolean longForm2, boolean shadowed2, String alias2) {
        this.shadowed = shadowed2;
        this.longForm = longForm2;
        this.name = name2;
        this.id = id2;
        this.variant = variant2;
        this.dictionaryId = dictionaryId2;
        this.alias = alias2;
    }

    // Decodes a 4-byte record: the first byte's flags select a short id, a long-form pointer or a plain id.
    public WordEntry(byte[] data, int offset2, String name2, int dictionaryId2) {
        this.dictionaryId = dictionaryId2;
        this.name = name2;
        // The short bit is tested first, so a byte with bits 0 and 7 set counts as short; example:
        // a first byte of 0x07 gives variant 3 and a 24-bit id from the next three bytes.
        if ((data[offset2] & FLAG_SHORT) != 0) {
            this.variant = (data[offset2] & 254) >> 1;
            this.id = HttpUtil.bytesToInt((byte) 0, data[offset2 + 1], data[offset2 + 2], data[offset2 + 3]);
            this.longForm = false;
        } else if ((data[offset2] & FLAG_LONG) != 0) {
            this.marker = data[offset2];
            this.longForm = true;
            this.extraByte = data[offset2 + 1];
            this.offset = ((data[offset2 + 2] & 255) << 8) | (data[offset2 + 3] & 255);
        } else {
            this.variant = 0;
            this.id = HttpUtil.bytesToInt(data[offset2], data[offset2 + 1], data[offset2 + 2], data[offset2 + 3]);
            this.longForm = false;
        }
    }

    /**
     * Joins the lowercased name, three spaces, the dictionary id and either id then variant or
     * offset then extra byte. Example: "Cat" in dictionary 5 with id 12 and variant 0 gives "cat
     * 5 120".
     */
    private String sortKey() {
        String key = this.name.toLowerCase() + "   " + this.dictionaryId;
        if (!this.longForm) {
            return key + " " + this.id + this.variant;
        }
        return key + " " + this.offset + this.extraByte;
    }

    /**
     * Shows the alias when non-empty, else the id as text.
     */
    public final String getLabel() {
        return (this.alias == null || this.alias.length() <= 0) ? "" + this.id : this.alias;
    }

    public final int getId() {
        return this.id;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setName(String name2) {
        this.name = name2;
    }

    public final String getName() {
        return this.name;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final boolean isShadowed() {
        return this.shadowed;
    }

    public final String getUrl() {
        return this.id + "-" + this.reserved + "-" + this.variant;
    }

    public final void setRank(int val) {
        this.rank = val;
    }

    public final int getRank() {
        return this.rank;
    }

    public final int getVariant() {
        return this.variant;
    }

    public final boolean hasExamples() {
        return this.examples;
    }

    public final boolean isHidden() {
        return false;
    }

    public final boolean hasImages() {
        return this.images;
    }

    public final boolean hasAudio() {
        return this.audio;
    }

    public final boolean isLongForm() {
        return this.longForm;
    }

    public final byte getMarker() {
        return this.marker;
    }

    public final int getExtraByte() {
        return this.extraByte;
    }

    public final int getDictionaryId() {
        return this.dictionaryId;
    }

    public final void setLevel(int val) {
        this.level = val;
    }

    public final boolean hasAlias() {
        return this.alias != null && this.alias.length() > 0;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * Compares sort keys as strings, so a TreeSet keeps one entry per key and orders mainly by
     * lowercased name.
     */
    @Override
    public final int compareTo(Object obj) {
        return sortKey().compareTo(((WordEntry) obj).sortKey());
    }

    public final void noteVisit(boolean append) {
    }

    public final void markExamples(boolean flag) {
        this.examples = true;
    }

    public final void markImages(boolean flag) {
        this.images = true;
    }

    public final void markAudio(boolean flag) {
        this.audio = true;
    }
}
