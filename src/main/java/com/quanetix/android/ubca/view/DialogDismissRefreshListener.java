package com.quanetix.android.ubca.view;

import android.content.DialogInterface;

/**
 * Listener added to web dialog which will cause the deck list to be refreshed.
 *
 */
final class DialogDismissRefreshListener implements DialogInterface.OnDismissListener {
	/**
	 * The parent AddRemoveClickListener.
	 */
	private AddRemoveClickListener owner;

	/**
	 * Constructor.
	 * @param owner the parent AddRemoveClickListener
	 */
	DialogDismissRefreshListener(AddRemoveClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		/* start incremental deck update */
		owner.owner.startDeckSync(owner.activity, owner.category);
	}
}
