/*
 * Names the kinds of category, from unspecified through grasp.
 */
package com.quanetix.android.ubca.category;

public enum CategoryType {
    unspecified,
    index,
    journals,
    favorites,
    history,
    interactions,
    medline,
    weblink,
    grasp
}
