/*
 * The key is computed once in the constructor and returned by toString; a null text makes
 * Normalizer.normalize throw NullPointerException.
 */
package com.quanetix.android.ubca.util;

import java.text.Normalizer;

/**
 * The search key form of a term: accents dropped, and every run of characters that are neither
 * letters nor digits turned into one space, e.g. "Sj\u00f6gren's  syndrome" becomes
 * "Sjogren s syndrome". Index lookups retry with this form when the raw term finds nothing.
 */
public final class SearchKey {

    private final String key;

    public SearchKey(String text) {
        // NFD splits an accented letter into its base and combining marks, which \p{M}+ then
        // removes.
        String folded = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        // trim removes spaces made from leading or trailing punctuation, e.g. "(IgA)" becomes
        // "IgA".
        this.key = folded.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    @Override
    public String toString() {
        return this.key;
    }
}
