/*
 * Pairs a section name with an optional position, where -1 means none; the one-argument
 * constructor leaves it at -1, so hasPosition is false.
 */
package com.quanetix.android.ubca.catalog;

public final class HeadWord {
    private int position = -1;
    private String name;

    public HeadWord(String label) {
        this.name = label;
    }

    public HeadWord(String label, int pos) {
        this.name = label;
        this.position = pos;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean hasPosition() {
        return this.position != -1;
    }

    public final int getPosition() {
        return this.position;
    }
}
