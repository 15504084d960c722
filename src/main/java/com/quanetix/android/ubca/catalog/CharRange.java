/*
 * Holds two characters that IndexFile joins into a group's prefix pair.
 */
package com.quanetix.android.ubca.catalog;

final class CharRange {
    char startChar;
    char endChar;
}
