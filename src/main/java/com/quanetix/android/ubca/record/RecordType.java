package com.quanetix.android.ubca.record;

/**
 * Enum for all the different record types
 *
 */
public enum RecordType {
	/**
	 * Constant order defines the ordinals used by RecordTypeSwitchMap.
	 */
	index,
	journal,
	journalarticle
}
