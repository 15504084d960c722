package com.quanetix.android.ubca.category;

/**
 * Column names of the categories database
 *
 */
public enum CategoryColumn {
    name,
    version,
    catcode,
    metaid,
    cattype
}
