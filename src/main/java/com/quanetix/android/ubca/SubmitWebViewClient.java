/*
 * Intercepts each URL load in a submission web view. The URL is stored in KeepDatabase as a
 * SyncMessage with the profile id, user name and secret. A dialog then shows a message taken from
 * the URL, or a default thank-you text.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubca.sync.KeepDatabase;
import com.quanetix.android.ubca.sync.SyncMessage;

final class SubmitWebViewClient extends WebViewClient {

    private Activity activity;
    private int profileId;
    private String userName;
    private String secret;

    SubmitWebViewClient(RecordActivity recordActivity,
                        Activity activity, int profileId, String userName, String secret) {
        super();
        this.activity = activity;
        this.profileId = profileId;
        this.userName = userName;
        this.secret = secret;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        String message = "Thank you!\n\nYour submitted data will be sent to your online profile next time you update.";
        String keepMessage;
        int index;

        Log.i("ub", url);
        // Everything after the first "&message=" (9 characters) becomes the text, with + turned
        // into spaces and no other decoding. For example "...&message=Saved+ok" shows "Saved ok".
        index = url.indexOf("&message=");
        keepMessage = index == -1 ? message : url.substring(index + 9);
        message = keepMessage.replace('+', ' ');

        try {
            KeepDatabase keepDatabase = new KeepDatabase();
            SyncMessage syncMessage = new SyncMessage(url, this.profileId,
                    this.userName, this.secret);
            keepDatabase.insertKeep(this.activity, syncMessage);
        } catch (Exception e) {
            message = "Database Error: could not save submitted data.";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new CancelDialogListener(this));
        builder.show();

        // Returning true keeps the web view from loading the URL itself.
        return true;
    }
}
