/*
 * Three load outcomes: not yet loaded, failed, or succeeded.
 */
package com.quanetix.android.ubca.category;

public enum LoadState {
    not_loaded,
    load_failure,
    load_success
}
