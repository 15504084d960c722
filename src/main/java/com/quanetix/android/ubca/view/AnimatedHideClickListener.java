/*
 * Hides the flashcard with an animation when clicked, if the owning controller has both a
 * container and a flashcard layout. The card slides one card width to the right while fading out
 * over 300 ms, and the right gradient view fades out with it. When the card animation ends,
 * AnimatedHideListener calls the controller's updateCardView(false, true, true). Without those
 * views, the same call runs at once.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.quanetix.android.ubca.R;

final class AnimatedHideClickListener implements View.OnClickListener {

	/**
	 * Package-visible so AnimatedHideListener can reach the controller through this listener.
	 */
	final GraspStudyController owner;
	
	/**
	 * Constructor
	 */
	AnimatedHideClickListener(GraspStudyController container) {
		super();
		
		owner = container;
	}

	@Override
	public final void onClick(final View component) {
		if (owner.container != null && owner.flashcardLayout != null) {

			// create translation animation for flashcard
			TranslateAnimation translateAnimation;
			// The true argument makes the fade and the slide share one interpolator.
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			
			alphaAnimation.setDuration(300);
			animationSet.addAnimation(alphaAnimation);
			// Offsets are fractions of the card's own size: X moves from 0 to 1.0, a full card
			// width to the right, and Y stays at 0.
			translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			translateAnimation.setDuration(300);
			animationSet.addAnimation(translateAnimation);
			
			animationSet.setAnimationListener(new AnimatedHideListener(AnimatedHideClickListener.this));
			owner.flashcardLayout.startAnimation(animationSet);

			// fade out the gradient view
			View gradientView = owner.container.findViewById(R.id.grasp_right_gradient_v);
			
			// A new AlphaAnimation is built because the first one already belongs to the card's
			// set.
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(300);
			alphaAnimation.setAnimationListener(new VisibilityAnimationListener(AnimatedHideClickListener.this, gradientView));
			gradientView.startAnimation(alphaAnimation);
	
		} else {
			// Nothing to animate, so run the update the animation end would have run.
			owner.updateCardView(false, true, true);
		}
	}
	
}
