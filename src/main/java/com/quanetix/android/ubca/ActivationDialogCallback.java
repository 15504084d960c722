/*
 * Handles the server's reply to an activation request on a Handler. message.obj carries the JSON
 * text, whose customer_key and key_status go into the shared AppSettings, which is saved before
 * sync starts. The progress dialog passed in at construction is dismissed on every path, whether
 * the reply was empty, malformed or applied.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.quanetix.android.ubca.utility.AppSettings;

/**
 * Stores the customer key and key status from the server, then starts sync.
 */
final class ActivationDialogCallback implements Handler.Callback {

    private UBActivity activity;
    private Dialog progressDialog;

    ActivationDialogCallback(MainActivity owner,
                           UBActivity activity, Dialog progressDialog) {
        super();
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // obj must be a String or null, because this cast accepts nothing else and would fail
        // before the dialog is dismissed.
        String json = (String) message.obj;
        Log.i("jjj", "json response received");
        // Null or empty responses skip the settings update, but the progress dialog is still
        // dismissed.
        if (json != null && json.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String key = jsonObject.getString("customer_key");
                // A missing field throws before any setting is written. The exception is
                // swallowed, so nothing happens apart from the dismiss.
                String keyStatus = jsonObject.getString("key_status");
                final AppSettings settings = AppSettings
                        .getInstance(this.activity);
                settings.setCustomerKey(this.activity, key);
                // Any status other than inactive or active leaves the preview status unchanged but
                // still saves the key and syncs.
                if (keyStatus.equalsIgnoreCase("inactive"))
                    settings
                            .setPreviewStatus(2);
                else if (keyStatus.equalsIgnoreCase("active"))
                    settings
                            .setPreviewStatus(3);
                // Runs after the key and status are set, so one save covers both; e.g. a reply
                // with key_status "Active" stores preview status 3, since the match ignores case.
                settings.save(this.activity);

                UBActivity.startSyncActivity(this.activity, true, false);
            } catch (JSONException e) {
            }
        }

        // Dismissed in all cases so the dialog cannot stay on screen after a failed reply.
        this.progressDialog.dismiss();
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
