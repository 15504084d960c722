/*
 * Load outcome: not yet attempted, failed, or succeeded.
 */
package com.quanetix.android.ubca.record;

public enum LoadState {
	not_loaded,
	load_failure,
	load_success
}
