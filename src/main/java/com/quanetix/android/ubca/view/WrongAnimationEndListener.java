/*
 * When the slide-out of a wrongly answered card ends, loads and shows the next card through
 * updateCardView(false, false, true). Start and repeat events are ignored.
 */
package com.quanetix.android.ubca.view;

import android.view.animation.Animation;

final class WrongAnimationEndListener implements Animation.AnimationListener
{
	private WrongAnswerClickListener clickListener;

	WrongAnimationEndListener( WrongAnswerClickListener clickListener )
	{
		this.clickListener = clickListener;
	}

	@Override
	public final void onAnimationEnd( Animation animation )
	{
		clickListener.controller.updateCardView( false, false, true );
	}

	@Override
	public final void onAnimationRepeat( Animation animation )
	{
		// do nothing
	}

	@Override
	public final void onAnimationStart( Animation animation )
	{
		// do nothing
	}
}
