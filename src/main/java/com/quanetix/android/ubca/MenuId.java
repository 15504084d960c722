package com.quanetix.android.ubca;

/**
 * An enum for menu ids.
 */
public enum MenuId {
    /**
     * If ordinals are used as menu item ids, reordering changes the ids.
     */
    ubandroid_options, about, home, browse, survey, find_on_page
}
