package com.quanetix.android.ubca.utility;

/**
 * Various failure conditions for the decompression routines
 */
public enum DecompressStatus {
    /**
     * Value of success for the CompressedText.decode() method
     */
    SUCCESS,

    /**
     * Set when the resource holding the compression table can't be found.
     */
    DCP_RES_NOT_FOUND,

    /**
     * Not set by any of the decompression routines.
     */
    NOT_ENOUGH_PIPES,

    /**
     * Set when decompression fails while reading the phrase table.
     */
    OUT_OF_BOUNDS
}
