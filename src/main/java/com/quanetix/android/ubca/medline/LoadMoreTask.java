/*
 * Runnable for loading more results. It sets the adapter's batch size to 20, appends the fetched
 * citations to the shared vector, then sends empty message 0 so the handler's callback can use the
 * vector.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;

import java.util.Vector;

final class LoadMoreTask implements Runnable {
	private CitationAdapter owner;
	private Vector items;
	private Handler handler;
	
	LoadMoreTask( CitationAdapter owner, Vector items, Handler handler) {
		this.owner = owner;
		this.items = items;
		this.handler = handler;
	}

	@Override
	public void run() {
		owner.setBatchSize( 20);
		items.addAll( owner.fetchCitations());
		handler.sendEmptyMessage( 0);
	}
}
