/*
 * Sync request kinds; GcmRegistration.notifySync sends a mode's ordinal as the handler message's
 * what.
 */
package com.quanetix.android.ubca;

public enum SyncMode {
    NONE,
    SYNC,
    SYNC_FAVS
}
