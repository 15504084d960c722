/*
 * Names the keys under which sync settings travel in message Bundles.
 */
package com.quanetix.android.ubca.sync;

public enum BundleKey {
	NULL,
	CUSTOMER_KEY,
	CREATOR_ID,
	PARTNER_ID,
	NAO_FOR_STATS,
	TABLET_MODE,
	PROFILE_STRING,
	BASE_DATA_DIR,
	BASE_URL,
	SYNC_DISPLAY_TEXT
}
