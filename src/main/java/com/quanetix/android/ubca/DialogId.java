package com.quanetix.android.ubca;

/**
 * An enum of dialog ids: showDialog takes the ordinal, onCreateDialog maps it back.
 */
public enum DialogId {
    /**
     * Constant names are used as they stand. Do not rename or reorder them without checking their
     * users.
     */
    progress, mcheck_failed, mcheck_error_1, mcheck_error_2, atmp_error, no_connection, should_use_wifi, memory_ran_out, mem_card_unavailable, search, about, sections, glimpse;
}
