/*
 * Merges a fetched batch into a CitationAdapter on the handler's thread. It drops the list's last
 * entry, appends the items, redraws the list and clears the fetching flag.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

final class AppendResultsCallback implements Handler.Callback {
	private CitationAdapter owner;
	private Vector items;
	
	AppendResultsCallback( CitationAdapter owner, Vector items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public boolean handleMessage( Message msg) {
		// The last entry is removed before the new items are appended; on an empty list the index
		// is -1 and remove throws.
		owner.citations.remove( owner.citations.size() - 1);
		owner.citations.addAll( items);
		owner.notifyDataSetChanged();
		owner.fetching = false;
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}
}
