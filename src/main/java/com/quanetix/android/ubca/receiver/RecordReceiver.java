/*
 * The constructor registers the receiver with the system clipboard, so it listens from creation
 * until unregister detaches it and clears clipboard; isActive reports whether that reference is
 * still set. Each clipboard change passes the trimmed text to RecordActivity.showGlimpseDialog,
 * while fillGlimpse fills a given layout with that text and one tappable row per match.
 */
package com.quanetix.android.ubca.receiver;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.RecordActivity;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Receives the text copied from a record while it is shown: the text is looked up in the user's
 * categories and the matches are shown in the glimpse popup. A tapped match goes to the ui handler
 * as a GLIMPSE_LINK; a lookup without matches goes to the data handler as a message.
 */
public class RecordReceiver implements ClipboardManager.OnPrimaryClipChangedListener {

	private RecordActivity activity;
	private Handler dataHandler;
	private Handler uiHandler;
	private ClipboardManager clipboard;

	public RecordReceiver(RecordActivity act, Handler dataHandler, Handler uiHandler) {
		this.activity = act;
		this.dataHandler = dataHandler;
		this.uiHandler = uiHandler;
		// getSystemService can return null; then nothing is registered and isActive is false from
		// the start.
		this.clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		if (this.clipboard != null)
			this.clipboard.addPrimaryClipChangedListener(this);
	}

	public boolean isActive() {
		return clipboard != null;
	}

	public void unregister() {
		if (clipboard != null)
			clipboard.removePrimaryClipChangedListener(this);
		// Nulled so a late callback returns early in onPrimaryClipChanged.
		clipboard = null;
	}

	@Override
	public void onPrimaryClipChanged() {
		ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0)
			return;
		// Only the first clip item is used; coerceToText turns text, a URI or an intent into text.
		CharSequence text = clip.getItemAt(0).coerceToText(activity);
		// Whitespace-only copies are ignored; e.g. "  aspirin \n" is passed on as "aspirin".
		if (text != null && text.toString().trim().length() > 0)
			RecordActivity.showGlimpseDialog(activity, text.toString().trim());
	}

	/**
	 * Adds the copied text as a title and one row per matching entry to the glimpse layout.
	 */
	public void fillGlimpse(LinearLayout glimpseLL, String text) {
		HashMap<String, InAppBilling> databases = new HashMap<String, InAppBilling>();
		CategoriesDatabase.getInstance(activity).collectSearchItems(activity, databases, AppSettings.getCreatorId(activity));
		// One raw TreeSet is shared by all databases: matches come out in natural order, and
		// entries comparing equal are kept once.
		TreeSet matches = new TreeSet();
		Iterator<InAppBilling> it = databases.values().iterator();
		while (it.hasNext())
			it.next().countMatches(activity, matches, text, false);

		TextView titleView = new TextView(activity);
		titleView.setText(text);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		titleView.setPadding(8, 8, 8, 8);
		glimpseLL.addView(titleView);

		int rows = 0;
		Iterator entries = matches.iterator();
		while (entries.hasNext()) {
			WordEntry entry = (WordEntry) entries.next();
			// Long-form entries get no row and do not count towards rows.
			if (entry.isLongForm())
				continue;
			TextView row = new TextView(activity);
			row.setText(entry.getName());
			row.setTextColor(Color.rgb(0x19, 0x33, 0xa4));
			row.setTextSize(16);
			row.setPadding(8, 12, 8, 12);
			row.setOnClickListener(new GlimpseClickListener(activity, entry, uiHandler));
			glimpseLL.addView(row);
			rows++;
		}

		// Also true when every match was long-form; e.g. three long-form matches leave only the
		// title and send the message.
		if (rows == 0) {
			Message msg = new Message();
			// obj is the no-matches string, a space, then the copied text.
			msg.obj = activity.getString(R.string.glimpse_no_matches) + " " + text;
			dataHandler.sendMessage(msg);
		}
	}
}
