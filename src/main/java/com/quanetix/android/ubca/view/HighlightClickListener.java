/*
 * Handles clicks on the back bar of a sub-result list. It paints the bar and its first two
 * children orange, sets right-slide animations, and removes the results flipper's current view.
 */
package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quanetix.android.ubca.R;

final class HighlightClickListener implements View.OnClickListener
{
	private ResultItemClickListener resultListener;
	HighlightClickListener(ResultItemClickListener itemListener)
	{
		resultListener = itemListener;
	}

	public final void onClick(View v)
    {
        // Highlight the back bar.
    	v.setBackgroundColor(Color.argb(255, 255, 165, 0));
    	((LinearLayout) v).getChildAt(0).setBackgroundColor(Color.argb(255, 255, 165, 0));
    	((LinearLayout) v).getChildAt(1).setBackgroundColor(Color.argb(255, 255, 165, 0));
        // Slide back and remove the current view from the view flipper.
        resultListener.searchView.resultsFlipper.setInAnimation(AnimationUtils.loadAnimation(resultListener.activity, R.anim.sliderightin));
        resultListener.searchView.resultsFlipper.setOutAnimation(AnimationUtils.loadAnimation(resultListener.activity, R.anim.sliderightout));
        // removeViewInLayout removes the view without requesting a new layout pass.
        resultListener.searchView.resultsFlipper.removeViewInLayout(resultListener.searchView.resultsFlipper.getCurrentView());
    }	
}
