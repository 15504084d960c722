/*
 * Runs on the handler's thread once the fetch finishes and routes the content by target label.
 * Mail labels get a subject and HTML body and then, like Dropbox and Drive, open an
 * ExportFormatListView dialog that starts the intent itself. Every other target is started here
 * with plain text, unless the fetch returned an empty string. The picker dialog is dismissed in
 * every case.
 */
package com.quanetix.android.ubca.medline;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.Toast;

import com.quanetix.android.ubca.R;

/**
 * Callback that hands the fetched citation content to the selected sharing target
 */
final class ShareTargetCallback implements Handler.Callback {
	
	private SharePickerView picker;
	private String target;
	private Intent intent;
	
	/**
	 * Constructor
	 */
	ShareTargetCallback(SharePickerView p, String t, Intent i) {
		this.picker = p;
		this.target = t;
		this.intent = i;
	}
	
	@Override
	public final boolean handleMessage(Message msg) {

		// Raw server reply as posted by ShareContentFetcher.
		String str = (String) msg.obj;

		boolean downloadOnly = false;

		// Default HTML
		if (target.equals("Gmail") ||
		    target.equals("Google Mail")) {

			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Acme MEDLINE article");
			// The raw HTML goes under a custom key and a rendered Spanned under EXTRA_TEXT, so
			// receivers reading either find the body.
			intent.putExtra("email_body", str);
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(str));

			AlertDialog.Builder builder2 = new AlertDialog.Builder(picker.activity);
			// The format picker gets this same intent, so these extras travel with the exported
			// file.
			ExportFormatListView formatPicker = new ExportFormatListView(
					picker.context, picker.pmid, intent, picker.category);
			builder2.setTitle(R.string.social_choose_format);
			builder2.setView(formatPicker);
			AlertDialog alert = builder2.create();
			formatPicker.setDialog(alert);
			alert.show();
		} else if (target.equals("Dropbox") ||
		    target.equals("Drive")) {

			// Only the type is set here; the content comes from the file the format picker
			// attaches.
			intent.setType("text/html");

			AlertDialog.Builder builder2 = new AlertDialog.Builder(picker.activity);
			ExportFormatListView formatPicker = new ExportFormatListView(
				picker.context, picker.pmid, intent, picker.category);
			builder2.setTitle(R.string.social_choose_format);
			builder2.setView(formatPicker);
			AlertDialog alert = builder2.create();
			formatPicker.setDialog(alert);
			alert.show();
		} else {
			intent.setType("text/plain");
			intent.putExtra("sms_body", str);
			intent.putExtra(Intent.EXTRA_TEXT, str);
			// Marks the branch that shares the text directly rather than through the format
			// dialog.
			downloadOnly = true;
		}

		if (picker.dialog != null) {
			picker.dialog.dismiss();
		}

		if (downloadOnly) {
			// An empty reply is taken as a server failure and shows a toast instead of starting
			// the intent.
			if (str.equals("")) {
				Toast.makeText(picker.activity.getBaseContext(), 
					"ERROR: Unable to Contact Server", 
					Toast.LENGTH_SHORT).show();
			} else {
				picker.getContext().startActivity(intent);
			}
		}
		return false;
	}
}
