package com.quanetix.android.ubca.view;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
	/**
	 * The listener argument is ignored; only the dialog passed to onClick is used.
	 */
	DismissDialogListener(ClearDataClickListener listener)
	{
	}

	/**
	 * Closes the Dialog when the button is clicked.
	 */
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		dialog.dismiss();
	}
}
