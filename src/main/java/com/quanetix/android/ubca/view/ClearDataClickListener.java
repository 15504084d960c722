/*
 * Handles a click by building a yes/no confirmation dialog on the activity, whose message puts the
 * app name between two string resources. The yes button gets a ResetConfirmListener2 built with
 * this listener and the clicked view's context. The no button gets a DismissDialogListener.
 */
package com.quanetix.android.ubca.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

final class ClearDataClickListener implements View.OnClickListener
{
	final UBActivity activity;
	
	ClearDataClickListener(AboutView aboutView, UBActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View v)
    {
		Context ctx = v.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.clear_all_data_msg_1) + " " + activity.getString(R.string.app_name) + " " + activity.getString(R.string.clear_all_data_msg_2));
		builder.setPositiveButton(activity.getString(R.string.yes), new ResetConfirmListener2(this, ctx));
		builder.setNegativeButton(activity.getString(R.string.no), new DismissDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
    }
}
