/*
 * Lists installed apps that accept plain-text sends and whose label matches a fixed set of
 * patterns, sorted by display name. Choosing one builds a plain-text send intent bound to that
 * app's package and starts a ShareContentFetcher thread. The result comes back through a handler
 * to ShareTargetCallback, which reads this view's package-visible fields. setDialog should be
 * called so that callback can close the picker.
 */
package com.quanetix.android.ubca.medline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List of installed apps for sharing a citation with other services
 */
public final class SharePickerView extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Each entry is a regex that must match the whole label via String.matches, so the escaped
	 * plus matches a literal plus and the others need exact equality.
	 */
	private String[] targetFilters = {
		"Gmail", "Google Mail",
		"Facebook",
		"Twitter",
		"Messaging",
		"Google\\+",
		"Dropbox",
		"Drive",
		"Translate",
		"Evernote - Create Note"
	};


	/**
	 * Package-visible so ShareContentFetcher and ShareTargetCallback can read them.
	 */
	Activity activity;
	Context context;
	MedlineCategory category;
	Dialog dialog;


	private ArrayList targets;
	String pmid;
	String sessionKey;

	/**
	 * Constructor
	 */
	public SharePickerView(Context c, Activity in_activity, String in_pmid, MedlineCategory in_activeFilter) {
		super(c);

		context = c;
		dialog = null;
		pmid = in_pmid;
		
		setBackgroundColor(Color.WHITE);
		setCacheColorHint(Color.WHITE);

		sessionKey = AppSettings.getInstance(context).getActivationKey();
		activity = in_activity;

		final PackageManager pm = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		final List activityList = pm.queryIntentActivities(intent, 0);
		Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(pm));
		final Iterator li = activityList.iterator();

		targets = new ArrayList();

		while (li.hasNext()) {
			final ResolveInfo target = (ResolveInfo) li.next();
			final String label = (String) target.loadLabel(pm);
			boolean isInWhitelist = false;
			// Keeps scanning after a match; only whether some pattern matched matters.
			for (int i = 0; i < targetFilters.length; i++) {
				if (label.matches(targetFilters[i])) {
					isInWhitelist = true;
				}
			}

			if (isInWhitelist) {
				targets.add(target);
			}
		}

		setOnItemClickListener(this);
		// The adapter receives the same targets list, so a click position indexes it directly in
		// onItemClick.
		setAdapter(new ResolveInfoAdapter(context, this, targets, pm));
		category = in_activeFilter;
	}

	/**
	 * set in_dialog (so we can dismiss it later)
	 */
	public final void setDialog(Dialog in_dialog) {
		dialog = in_dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, final int position, long id) {
		final ResolveInfo target = (ResolveInfo) targets.get(position);
		// setPackage sends the intent straight to the chosen app instead of through a chooser.
		final Intent intent = ShareCompat.IntentBuilder.from(activity).setType("text/plain").getIntent()
			.setPackage(target.activityInfo.packageName);

		// NEW_TASK lets the intent be started from the view's context, which need not be an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final String label = (String) target.loadLabel(getContext().getPackageManager());
		// The handler is created here on the UI thread, so ShareTargetCallback runs there after
		// the background fetch posts its result.
		Handler handler = new Handler(new ShareTargetCallback(this, label, intent));
		Thread thread = new Thread(new ShareContentFetcher(this, label, handler));
		thread.start();

	}
}
