/*
 * On click, builds a Record from the entry's url and the category whose code equals the entry's
 * dictionary id, then posts it to the ui handler, with the record in obj and the flag in the
 * message's data bundle.
 */
package com.quanetix.android.ubca.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quanetix.android.ubca.RecordActivity;
import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.view.BundleKey;

/**
 * Opens a glimpse match: sends its record to the ui handler marked as a GLIMPSE_LINK.
 */
final class GlimpseClickListener implements View.OnClickListener {

	private RecordActivity activity;
	private WordEntry entry;
	private Handler uiHandler;

	GlimpseClickListener(RecordActivity activity, WordEntry entry, Handler uiHandler) {
		this.activity = activity;
		this.entry = entry;
		this.uiHandler = uiHandler;
	}

	@Override
	public void onClick(View v) {
		Record record = Record.createFromString(activity, entry.getUrl(),
				CategoriesDatabase.getInstance(activity).findByCode(entry.getDictionaryId()), null);
		Bundle bundle = new Bundle();
		// Keyed by the enum name, so the handler must read it with BundleKey.GLIMPSE_LINK.name().
		bundle.putBoolean(BundleKey.GLIMPSE_LINK.name(), true);
		Message msg = new Message();
		msg.obj = record;
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}
}
