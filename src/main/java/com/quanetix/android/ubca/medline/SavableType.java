/*
 * Kinds of saved item, stored in the type column and used to choose the table and how a row is
 * rebuilt.
 */
package com.quanetix.android.ubca.medline;

public enum SavableType {
    search, citation, search_form
}
