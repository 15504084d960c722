/*
 * Selects which part of the exponential curve EasingInterpolator applies.
 */
package com.quanetix.android.ubca.view;

public enum EasingType {
	IN, OUT, INOUT
};
