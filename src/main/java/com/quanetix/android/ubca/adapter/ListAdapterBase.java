/*
 * Shared base for the list adapters, with helpers that either reuse a recycled row view or inflate
 * a fresh one from a layout resource.
 */
package com.quanetix.android.ubca.adapter;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class ListAdapterBase
extends BaseAdapter
{
	@Override
	public abstract Object getItem(int position);

	protected static RelativeLayout inflateRelative(Activity activity, View cView, int layoutId)
	{
		RelativeLayout		rl;

		// Inflates with no parent; a recycled view is cast, not checked, so it must come from a
		// layout with the same root type.
		if (cView == null)
		{
			XmlResourceParser	p = activity.getResources().getLayout(layoutId);
			rl = (RelativeLayout)(activity.getLayoutInflater().inflate(p, null));
		}

		else
		{
			rl = (RelativeLayout)cView;
		}

		return(rl);
	}

	protected static LinearLayout inflateLinear(Activity activity, View cView, int layoutId)
	{
		LinearLayout		ll;

		if (cView == null)
		{
			XmlResourceParser	p = activity.getResources().getLayout(layoutId);
			ll = (LinearLayout)(activity.getLayoutInflater().inflate(p, null));
		}

		else
		{
			ll = (LinearLayout)cView;
		}

		return(ll);
	}
}
