/*
 * Touch handler for the up row that gives the arrow a pressed look and clicks the row only when
 * the finger lifts without straying. A down stores the touch point, and a move of more than 50
 * pixels on either axis cancels. An up with no cancel calls performClick, which runs the row's
 * close listener.
 */
package com.quanetix.android.ubca.medline;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanetix.android.ubca.R;

final class UpTouchListener implements View.OnTouchListener
{
	/**
	 * downX of -1 means no touch is in progress or the touch was cancelled.
	 */
	private float downX, downY;
	private ImageView arrowView;
	private LinearLayout arrowLayout;

	UpTouchListener(MedlineResultsView owner, ImageView arrowView, LinearLayout arrowLayout)
	{
		this.arrowView   = arrowView;
		this.arrowLayout = arrowLayout;
		downX = downY = -1;	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = e.getX();
			downY = e.getY();
			arrowView.setBackgroundResource(R.drawable.btn_medline_up_pressed);
		}
		else if (e.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (downX != -1)
			{
				// For example, a down at (100, 100) followed by a move to (160, 110) exceeds the
				// limit on X and cancels the click.
				if (Math.abs(e.getX() - downX) > 50 || Math.abs(e.getY() - downY) > 50)
				{
					downX = -1;
					arrowView.setBackgroundResource(R.drawable.btn_medline_up_normal);
				}
			}
		}
		else
		{
			if (e.getAction() == MotionEvent.ACTION_UP)
			{
				if (downX != -1)
				{
					arrowLayout.performClick();
				}
			}
			arrowView.setBackgroundResource(R.drawable.btn_medline_up_normal);
			// Up and cancel return false, while down and move are consumed.
			return false;
		}
		return true;
	}
}
