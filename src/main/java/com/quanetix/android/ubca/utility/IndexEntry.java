package com.quanetix.android.ubca.utility;

/**
 * Represents an entry in the index.
 */
public final class IndexEntry {

    /**
     * Our array index of the word
     */
    private int position;

    /**
     * Data for this entry
     */
    private byte[] data;

    /**
     * Offset of the data
     */
    private int offset;

    /**
     * Size of the data
     */
    private int size;

    /**
     * Kind of index.
     */
    private int kind;

    /**
     * String value of key
     */
    private String key;

    /**
     * Creates an empty entry
     */
    public IndexEntry() {
        data = null;
        position = 0;
    }

    /**
     * Creates an entry with a copy of byte data set
     * @param b byte[]
     */
    public IndexEntry(byte[] b) {
        // Throws NullPointerException if b is null.
        size = b.length;
        data = new byte[size];
        System.arraycopy(b, 0, data, 0, b.length);
        position = 0;
        }

    /**
     * Creates a partial entry with a "size" bytes of data copied from
     * byte array.
     *
     * @param b byte[]
     * @param size int
     */
    public IndexEntry(byte[] b, int size) {

        this.size = size;
        data = new byte[this.size];
        // size must not exceed b.length or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(b, 0, data, 0, this.size);
        position = 0;
    }


    /**
     * Sets the kind of index
     *
     * @param kind int
     */
    public final void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Sets the position int value.
     * @param pos int
     */
    public final void setPosition(int pos) {
        position = pos;
    }

    /**
     * Returns the position value
     * @return int
     */
    public final int getPosition() {
        return position;
    }

    /**
     * Sets the string value of the key
     * @param s String
     */
    public final void setKey(String s) {
        key = s;
    }

    /**
     * Compares key to the key of another IndexEntry instance
     * - Case sensitive, punctuation (codes 33-47) sorts before space,
     * which sorts before digits and letters.
     *
     * @param e IndexEntry
     */
    public final int compareKey(IndexEntry e) {
        int ret_val = 0;
        int len;
        int i;
        // Both keys must be set, or a NullPointerException is thrown.
        int len1 = key.length();
        int len2 = e.key.length();
        len = Math.min(len1, len2);
        byte c1=0;
        byte c2=0;

        for (i = 0; i < len; ++i) {
            // Chars are cut to a signed byte, so chars of 128 and above compare as negative and
            // sort before ASCII.
            c1 = (byte) key.charAt(i);
            c2 = (byte) e.key.charAt(i);
            // Moves '!' through '/' (33-47) down by 20 to 13-27, below space (32), so punctuation
            // sorts first: "a!" < "a ".
            if (c1 > 32 && c1 < 48) {
                c1 -= 20;
            }
            if (c2 > 32 && c2 < 48) {
                c2 -= 20;
            }
            if (c1 < c2) {
                ret_val = -1;
                break;
            } else if (c1 > c2) {
                ret_val = 1;
                break;
            }
        }
        // When one key is a prefix of the other, the shorter key sorts first.
        if (ret_val == 0) {
            if (len1 < len2) {
                ret_val = -1;
            } else if (len1 > len2) {
                ret_val = 1;
            } else {
                ret_val = 0;
            }
        }
        return ret_val;
    }

    /**
     * Copies data array to entry's internal byte array
     *
     * @param b byte[]
     */
    final void setData(byte[] b) {
        size = b.length;
        data = new byte[b.length];
        System.arraycopy(b, 0, data, 0, b.length);
    }

    /**
     * Returns the byte array of data for this entry.
     * @return byte[]
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * Returns the kind of index
     * @return int
     */
    public final int getKind() {
        return kind;
    }

    /**
     * Returns the offset of the data for this entry.
     * @return int
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * Returns the data size for this entry
     * @return int
     */
    public final int getSize() {
        return size;
    }

    /**
     * Sets offset of the data for this entry
     * @param offset int
     */
    public final void setOffset(int offset) { this.offset = offset; }

    /**
     * Sets data size
     * @param size int
     */
    public final void setSize(int size) { this.size = size; }

}
