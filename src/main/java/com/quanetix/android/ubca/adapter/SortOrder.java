/*
 * Deck list orderings; GraspDeckAdapter persists their ordinals.
 */
package com.quanetix.android.ubca.adapter;

public enum SortOrder {
	deck_title, 
	creator,
	progress,
	deck_title_asc, 
	creator_asc,
	progress_asc,
}
