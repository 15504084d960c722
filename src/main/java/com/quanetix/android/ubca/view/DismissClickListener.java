/*
 * Dialog button handler that dismisses the dialog whichever button was pressed.
 */
package com.quanetix.android.ubca.view;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * Constructor
	 */
	DismissClickListener(GraspStudyController container) {
		super();
	}
	
	/**
	 * Handle click
	 */
	@Override
    public final  void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
	
}
