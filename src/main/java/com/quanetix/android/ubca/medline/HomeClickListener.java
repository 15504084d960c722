/*
 * Ends the results activity with RESULT_FIRST_USER and a go_home extra, so whatever started it can
 * tell a home request from a plain close.
 */
package com.quanetix.android.ubca.medline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quanetix.android.ubca.ExtraKey;

final class HomeClickListener implements View.OnClickListener
{
	private MedlineResultsView owner;

	HomeClickListener(MedlineResultsView owner)
	{
		this.owner = owner;
	}

	@SuppressWarnings({ "deprecation", "RedundantSuppression" })
	@Override
	public void onClick(View button)
	{
		Intent i = new Intent();
		// The extra's value repeats its key; only its presence carries meaning.
		i.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
		owner.activity.setResult(Activity.RESULT_FIRST_USER, i);
		owner.activity.finish();
	}
}
