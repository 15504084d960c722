package com.quanetix.android.ubca.sync;

public enum SyncFailureCode {

	set_request_cancel,
	fail_null_profile,
	fail_cant_create_file
}
