/*
 * Branches on msg.what. The value 2 means a key is already stored and only shows a toast, and any
 * other message is parsed as JSON text from the key lookup. Preview status 1 is written here. The
 * forwarded reply carries status inactive, which ActivationResponseHandler maps to preview status
 * 2.
 */
package com.quanetix.android.ubca.billing;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

// handles the key status response; on a valid customer key, stores it and
// forwards an inactive-key activation response to callbackHandler
final class KeyStatusHandler implements Handler.Callback {

    private UBActivity activity;
    private AppSettings settings;
    private Handler callbackHandler;

    KeyStatusHandler (UBActivity activity, AppSettings settings, Handler callbackHandler) {

        this.activity = activity;
        this.settings = settings;	
        this.callbackHandler = callbackHandler;
    }
	
	@Override
	public final boolean handleMessage (Message msg) {

		// test branch: key already exists
		if (msg.what == 2) {
			Toast.makeText(activity,
                            "test callPurchaseService, key: " + settings.getActivationKey(), Toast.LENGTH_LONG).show();

		}
		else {
			Toast.makeText(activity, "test callPurchaseService, no key, will use key in HelloAndroid", Toast.LENGTH_LONG).show();
			String resp = null;
			resp = (String) msg.obj;
 
			// A message without obj is ignored and returns false at once.
			if (resp == null)
				return false;
			String keykey = "customer_key";
			String keystatkey = "status";
		    String customerKey = null;
		    
		    try {  
		        JSONObject obj = new JSONObject(resp);  
		
		        // The key is taken only when status equals the string 1; a missing field throws
		        // JSONException, which is printed and leaves customerKey null.
		        String stat = obj.getString(keystatkey);
		        if (stat != null && stat.equals("1")) {
				    customerKey = obj.getString(keykey);
		        }
		    } 
		    catch (JSONException e) { 
		        e.printStackTrace(); 
		    }
		    
		    // An absent or empty key ends here without touching settings or sending anything.
		    if (customerKey != null && customerKey.length() > 0) {

		        // Set the key in application
		        settings.setPreviewStatus(1);
		        
		        settings.setCustomerKey(activity, customerKey);
		    
		        settings.save(activity);

                Message m = new Message();
                m.obj = "{\"customer_key\": \"" + customerKey
                                  + "\", \"key_status\": \"inactive\", "
                                  + "\"activation_url\": \"http://www.publisher.example/apis/activate-account?akey=" + customerKey
                                  + "\" }";    
                // callbackHandler is not null-checked here, so it must be set whenever a key is
                // found.
                callbackHandler.sendMessage(m);

		    }
		}
	    // Always false, so the Handler's own handleMessage also runs.
	    return false;
	}
}
