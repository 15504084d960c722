/*
 * Handles the server reply to a preview key request sent by PreviewClickListener. A JSON reply
 * with status "1" and a customer_key gives a key. That key is stored in the settings with preview
 * status 1 and saved, and then the sync activity starts. Any other outcome shows an error toast
 * with the inventory id.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

final class KeyRequestCallback implements Handler.Callback {

    private PreviewClickListener listener;

    KeyRequestCallback(PreviewClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // The UI is restored before parsing, so the button comes back even when the reply is
        // missing or malformed.
        this.listener.previewButton.setEnabled(true);
        this.listener.owner.progressLayout.setVisibility(android.view.View.GONE);
        JSONObject json;
        String key = null;

        // A null obj, a parse error, a status other than "1" or a missing customer_key all leave
        // key null and lead to the toast.
        String data = (String) msg.obj;
        if (data != null) {
            try {
                json = new JSONObject(data);
                String status = json.getString("status");
                if (status != null && status.equals("1"))
                    key = json.getString("customer_key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (key != null && key.length() > 0) {
            //
            // A key was received. Store it in the settings and start the
            // sync.
            //
            this.listener.owner.settings
                    .setPreviewStatus(1);
            this.listener.owner.settings.setCustomerKey(
                    this.listener.owner.activity, key);
            this.listener.owner.settings.save(this.listener.owner.activity);
            UBActivity.startSyncActivity(
                    this.listener.owner.activity, true, false);
        } else {
            // An empty key string takes this branch, the same as no key.
            String text = "Error: "
                    + UBActivity.getInventoryId(this.listener.owner.activity)
                    + ".  Please contact Acme Health Support.";
            Toast.makeText(this.listener.owner.activity, text,
                    Toast.LENGTH_LONG).show();
        }

        return false;
    }

}
