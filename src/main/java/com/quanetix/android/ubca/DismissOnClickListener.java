/*
 * Closes the dialog whenever any of its buttons is clicked, whichever button it is.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {

	DismissOnClickListener(HistoryClearHandler historyClearHandler) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

}
