package com.quanetix.android.ubca.record;

import android.content.Context;

/**
 * Stores the list of recently visited Records in an sqlite database
 *
 */
public final class HistoryRecordStore extends RecordStore {
	
	/**
	 * Create a new HistoryRecordStore, backed by the history.db file.
	 * @param c the context 
	 */
	public HistoryRecordStore(Context c) {
		super(c);
	}
	
	@Override
	public final String getDatabaseName() {
		return "history.db";
	}
	
	@Override
	public final String getTableName() {
		return "HISTORY_TABLE";
	}
	
}
