package com.quanetix.android.ubca.view;

import android.content.DialogInterface;

/**
 * Handler for cancelling a deck reset.
 *
 */
final class ResetCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Constructor.
	 * @param owner the handler earlier in the tree
	 */
	ResetCancelListener(ResetDeckClickListener owner) {
		
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
