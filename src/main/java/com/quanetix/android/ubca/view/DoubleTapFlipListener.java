/*
 * Double-tap handler installed while a card's question side is showing. A double tap asks the
 * controller to flip to the answer through updateCardView(true, false, false), and all three
 * callbacks return false.
 */
package com.quanetix.android.ubca.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapFlipListener implements GestureDetector.OnDoubleTapListener
{
	private GraspStudyController controller;

	DoubleTapFlipListener( GraspStudyController controller )
	{
		this.controller = controller;
	}

	@Override
	public final boolean onDoubleTap( MotionEvent e )
	{
		controller.updateCardView( true, false, false );
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent( MotionEvent e )
	{
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed( MotionEvent e )
	{
		return false;
	}
}
