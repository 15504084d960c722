/*
 * Failure codes whose ordinal travels as arg1 of a ProgressReporter failure message.
 */
package com.quanetix.android.ubca.sync;

public enum SyncFailureCode {

	none,	// ordinal 0 is sent as success
	set_request_cancel,
	fail_null_profile,
	fail_cant_create_file
}
