/*
 * Pairs a display name with an entry position; toString returns the name for list display.
 */
package com.quanetix.android.ubca.catalog;

public final class Suggestion {
    public String name;
    public int position;

    public Suggestion(String label2, int pos) {
        this.name = label2;
        this.position = pos;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
