/*
 * Handles the reply to a sign-in or account-creation request, posted as a Message whose obj is the
 * response text and whose arg1 is 1 for account creation. It first closes whatever showed the
 * request: the owner's dialog, or else the last child view, in which case both buttons are
 * re-enabled. It then parses the JSON. A status other than 1 shows a failure notice. Status 1 with
 * a non-empty customer_key stores and saves the key in AppSettings and sends message 0 to the
 * owner's callback handler.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

// Handler for JSON responses from create new account or sign in requests
final class JsonResponseHandler implements Handler.Callback {
    private SignInView owner;

    JsonResponseHandler(SignInView signInView) { owner = signInView; }

    @Override
    public final boolean handleMessage(Message msg) {
        String response = (String) msg.obj;
        int jsonData = msg.arg1;
	    Log.i("jjj", "json " + response);
	    if (owner.dialog != null) {
	    	owner.dialog.dismiss();
	    } else {
	    	// Without a dialog, the sign-in web view is taken to be the last child added, so
	    	// removing it restores the sign-in screen.
	    	owner.removeViewAt(owner.getChildCount() - 1);
	    	owner.createAccountButton.setEnabled(true);
	    	owner.signInButton.setEnabled(true);
	    	owner.webView = null;
	    }
	    // A null or empty response only closes the UI; no notice is shown.
	    if (response != null && response.length() > 0) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject jsonObject = json;
				if (jsonObject.optInt("status") != 1) {
                    // For account creation a fixed failure text is used; for sign-in the server's
                    // message is preferred.
                    if (jsonData == 1) {
                        UBActivity.showNoticeDialog(owner.activity, owner.activity.getString(R.string.medl_create_acct_failure_message),
                                                    null);
                    } else {
                        String s = jsonObject.optString("message");
                        if (s != null) {
                            UBActivity.showNoticeDialog(owner.activity, s, null);
                        } else {
                            UBActivity.showNoticeDialog(owner.activity,
                                                        owner.activity.getString(R.string.medl_sign_in_failure_message), null);
                        }
                    }
                } else {
                    String s = jsonObject.optString("customer_key");
                    if (s != null && s.length() != 0) {
                        AppSettings appSettings = AppSettings.getInstance(owner.activity);
                        appSettings.setCustomerKey(owner.activity, s);
                        appSettings.save(owner.activity);
                        owner.callbackHandler.sendEmptyMessage(0);
                    } else {
                        UBActivity.showNoticeDialog(owner.activity, owner.activity.getString(R.string.medl_invalid_key_message),
                                                    null);
                    }
                }
            } catch (JSONException e) {
                ;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
