package com.quanetix.android.ubca.medline;

import android.view.View;

import com.quanetix.android.ubca.utility.FlipAnimation;

/**
 * Flips back from the about view on click. It does nothing when that view is not showing.
 */
final class ExpandClickListener implements View.OnClickListener
{
	private MedlineSearchView owner;
	
	ExpandClickListener(MedlineSearchView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		// only flip back if the about view is showing
		if (this.owner.aboutVisible) {
		
			// Construct a new Flip Animation
			FlipAnimation flipAnimation = new FlipAnimation(owner, owner.aboutView, owner.viewFlipper, null, null, null, null);

			flipAnimation.startFlip();

			// Flip!
			owner.startAnimation(flipAnimation);
			
			// The flag is cleared here so that a second tap does not start another flip.
			owner.aboutVisible = false;
		}
	}


}
