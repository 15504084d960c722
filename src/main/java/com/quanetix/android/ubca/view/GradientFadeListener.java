/*
 * Shows the wrong-answer gradient view only while its fade animation runs. It is made visible when
 * the animation starts and set to GONE when it ends, so the faded view no longer draws or takes
 * layout space.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.view.animation.Animation;

final class GradientFadeListener implements Animation.AnimationListener
{
	private View gradientView;

	GradientFadeListener( WrongAnswerClickListener clickListener, View gradientView )
	{
		this.gradientView = gradientView;
	}

	@Override
	public final void onAnimationEnd( Animation animation )
	{
		gradientView.setVisibility( View.GONE );
	}

	@Override
	public final void onAnimationRepeat( Animation animation )
	{
		// do nothing
	}

	@Override
	public final void onAnimationStart( Animation animation )
	{
		gradientView.setVisibility( View.VISIBLE );
	}
}
