/*
 * Click listener that dismisses the dialog it was built with; the tablet navigator's done button
 * uses it.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener
{
	private Dialog dialog;

	DialogDismissListener(Dialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View button)
	{
		dialog.dismiss();
	}
}
