/*
 * Exponential easing curve for animations. IN follows 2^(10(t-1)), OUT follows 1-2^(-10t), and
 * INOUT joins a half-scale IN and OUT at t=0.5. Example: IN at t=0.5 gives 2^-5, about 0.031.
 */
package com.quanetix.android.ubca.view;

import android.view.animation.Interpolator;

final class EasingInterpolator implements Interpolator {
	private EasingType easing;

	public EasingInterpolator(IndexPanel panel,
			EasingType easingType) {
		this.easing = easingType;
	}

	public float getInterpolation(float input) {
		float f = 1.0F;
		if (this.easing == EasingType.IN) {
			// The formula gives about 0.001 at t=0, so 0 is returned exactly there.
			if (input == 0.0F) {
				f = 0.0F;
			} else {
				f = (float) Math.pow(2.0D, 10.0F * (input - 1.0F));
			}
		} else if (this.easing == EasingType.OUT) {
			if (!(input >= 1.0F)) {
				f = (float) (1.0F + -Math.pow(2.0D, -10.0F * input));
			}
		} else if (this.easing == EasingType.INOUT) {
			if (input == 0.0F) {
				f = 0.0F;
			} else if (!(input >= 1.0F)) {
				float doubled = 2.0F * input;
				if (doubled < 1.0F) {
					f = (float) (0.5D * Math.pow(2.0D,
							10.0F * (doubled - 1.0F)));
				} else {
					f = (float) (0.5D * (-Math.pow(2.0D,
							-10.0F * (doubled - 1.0F)) + 2.0D));
				}
			}
		} else {
			// An easing type that matches none of the branches yields 0 for every input.
			f = 0.0F;
		}
		return f;
	}
}
