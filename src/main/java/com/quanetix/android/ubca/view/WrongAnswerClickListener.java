package com.quanetix.android.ubca.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.quanetix.android.ubca.R;

/**
 * Handles the got-it-wrong button: fades the card out to the left while flashing the red gradient,
 * then loads the next card.
 */
final class WrongAnswerClickListener implements View.OnClickListener
{
	final GraspStudyController controller;

	WrongAnswerClickListener( GraspStudyController controller )
	{
		this.controller = controller;
	}

	@Override
	public final void onClick( View view )
	{
		// Without the container and the flashcard layout there is nothing to animate, so
		// go straight to the next card.
		if ( controller.container == null ||
			controller.flashcardLayout == null )
		{
			controller.updateCardView( false, false, true );
			return;
		}

		// Fade the card out before the next card is loaded.
		AnimationSet set = new AnimationSet( true );

		Animation alphaCard = new AlphaAnimation( 1.0f, 0.0f );
		alphaCard.setDuration( 300 );
		set.addAnimation( alphaCard );

		// Move the card off to the left.
		Animation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.00f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f );
		translate.setDuration( 300 );
		set.addAnimation( translate );

		// The next card is loaded only once the slide-out ends, so the new question does not
		// appear under the old one.
		set.setAnimationListener( new WrongAnimationEndListener( this ) );
		controller.flashcardLayout.startAnimation( set );

		View gradientView =
			controller.container.findViewById( R.id.grasp_wrong_gradient_v );

		Animation alphaView = new AlphaAnimation( 1.0f, 0.0f );
		alphaView.setDuration( 300 );
		alphaView.setAnimationListener( new GradientFadeListener( this, gradientView ) );
		gradientView.startAnimation( alphaView );
	}
}
