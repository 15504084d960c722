/*
 * Names the Bundle keys, via name(), that carry a deck update request.
 */
package com.quanetix.android.ubca.sync;

public enum BundleKey2
{
	  UPDATE_DECKS,
	  BASE_URL,
	  CUSTOMER_KEY,
	  CREATOR_ID
}
