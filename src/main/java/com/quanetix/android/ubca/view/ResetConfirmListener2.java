/*
 * When the reset dialog is confirmed, deletes the base data directory and the app data path. It
 * then finishes the owner's activity with RESULT_FIRST_USER and a reset_app extra, and relaunches
 * the app through its package launch intent.
 */
package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.UBActivity;

import java.io.File;

final class ResetConfirmListener2 implements DialogInterface.OnClickListener {

	private Context context;
	private ClearDataClickListener owner;
	
	ResetConfirmListener2(ClearDataClickListener owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Delete the app's data directories, then restart the app.
		UBActivity.deleteDirectory(new File(UBActivity.getBaseDataDir(context)));
		UBActivity.deleteDirectory(new File(UBActivity.getAppDataPath(context)));
		Intent reset = new Intent();
		reset.putExtra(ExtraKey.reset_app.name(), ExtraKey.reset_app.name());
		// The result is set before finish so the calling activity receives it along with the
		// reset_app marker.
		owner.activity.setResult(Activity.RESULT_FIRST_USER, reset);
		owner.activity.finish();
		Intent intent = owner.activity.getPackageManager().getLaunchIntentForPackage(owner.activity.getPackageName());
		owner.activity.startActivity(intent);
	}

}
