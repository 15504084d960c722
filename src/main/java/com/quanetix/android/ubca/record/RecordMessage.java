package com.quanetix.android.ubca.record;

/**
 * Keys of the handler map passed to RecordViewClient.
 */
public enum RecordMessage {

    /** Sent with a new record to display. */
    new_rec,
    /** Sent with the section of a link within the current IndexRecord. */
    new_section,
    /** Sent with a bundle describing a clicked link to launch. */
    navigation,
    /**
     * Sent with an empty message when a page finishes loading.
     */
    loading_finished

};
