/*
 * Constants are declared as none, purchase, message, so their ordinals are 0, 1 and 2.
 */
package com.quanetix.android.ubca.billing;

/**
 * Kind of in-app action to take.
 */
public enum InAppActionType {
	none,
	purchase,
	message
}
