/*
 * Turns a JSON activation reply, passed as a String in msg.obj, into saved settings and one result
 * message on callbackHandler. Every failure path sends the same error text from the
 * query_purchase_fail_reason_3 string resource. Those paths are a missing key, unparseable JSON
 * and any other throwable, and only the last one rethrows. All settings are written through
 * AppSettings and persisted by one save call before success is posted.
 */
package com.quanetix.android.ubca.billing;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

// activation response: stores the customer key, preview status and activation URL,
// then reports success (what = 0) or failure (what = 2) to callbackHandler
final class ActivationResponseHandler implements Handler.Callback {

    private UBActivity activity;
    private AppSettings settings;
    /**
     * May be null; every send is guarded, so without it the handler only updates settings.
     */
    private Handler callbackHandler;

    ActivationResponseHandler (UBActivity activity, AppSettings settings, Handler callbackHandler) {
        this.settings = settings;
        this.activity = activity;
        this.callbackHandler = callbackHandler;
    }


   
	@Override
	public final boolean handleMessage (Message msg) {
        boolean ret = false;
        // trim also strips leading and trailing control characters such as NUL, so zero padding
        // left in a string decoded from a fixed-size byte buffer never reaches the JSON parser.
        String resp = ((String) msg.obj).trim();
        if (resp == null) {
            // handle no response case
            if (callbackHandler != null) {                             
                Message cbMsg = new Message();
                cbMsg.what = 2; // error
                cbMsg.obj =  activity.getString(R.string.query_purchase_fail_reason_3);
                callbackHandler.sendMessage(cbMsg);
            }  
        }
        else {
	        try {
	            // The whole reply must be one JSON object; anything else throws JSONException and
	            // takes the error path below.
	            JSONObject obj = new JSONObject(resp);

	            String customerKey = obj.getString("customer_key");
	            if (customerKey == null) { // no key
	                if (callbackHandler != null) {
	                    Message cbMsg = new Message();
	                    cbMsg.what = 2; // error
	                    cbMsg.obj = activity.getString(R.string.query_purchase_fail_reason_3);
	                    callbackHandler.sendMessage(cbMsg);
	                }
	            }
	            else { 
		            // Both fields are read before any setting is written, so a reply lacking
		            // key_status or activation_url throws JSONException and stores nothing.
		            String status = obj.getString("key_status");
		            String activation_url = obj.getString("activation_url");
		    
		            settings.setCustomerKey(activity, customerKey);
	
		            // Compared case-insensitively: inactive gives preview status 2, active gives
		            // 3, and any other value leaves the preview status unchanged.
		            if (status.equalsIgnoreCase("inactive"))
		                settings.setPreviewStatus(2);
		            else if (status.equalsIgnoreCase("active"))
		                settings.setPreviewStatus(3);
		    
		            
		            // An empty URL falls back to one built by appending the customer key, so
		            // PRE_KEY_ACTIVATE_URL is always set on this path.
		            if (activation_url != null && activation_url.length()>0)
		                // save activation URL
		                settings.setProperty("PRE_KEY_ACTIVATE_URL", activation_url);
		            else // construct the URL
		                settings.setProperty("PRE_KEY_ACTIVATE_URL", "http://www.publisher.example/apis/activate-account?akey="
		                                                                          +  customerKey);
		            // Persists key, status and URL together; the success message below is sent
		            // only after this returns.
		            settings.save(activity);
		    
		            ret = false;
		            if (callbackHandler != null) {
		                Message cbMsg = new Message();
		                // The success message carries no obj; only error messages include text.
		                cbMsg.what = 0; // ok
		                callbackHandler.sendMessage(cbMsg);
		            }
	            }  
	
	        } 
	        catch (JSONException e) { 
	            e.printStackTrace(); 
	            ret = false;
	            if (callbackHandler != null) {
	                Message cbMsg = new Message();
	                cbMsg.what = 2; // error
	                cbMsg.obj =  activity.getString(R.string.query_purchase_fail_reason_3);
	                callbackHandler.sendMessage(cbMsg);
	            }
	        }
	        catch (Throwable e) {
	            // report the failure, then let the exception propagate
	            if (callbackHandler != null) {
	                // Reached only for throwables other than JSONException, which the earlier
	                // catch handles.
	                Message cbMsg = new Message();
	                cbMsg.what = 2; // error
	                cbMsg.obj =  activity.getString(R.string.query_purchase_fail_reason_3);
	                callbackHandler.sendMessage(cbMsg);
	            }
	            throw e;
	        }
        }            
        // Always false, so the owning Handler also passes the message to its own handleMessage
        // after this callback.
        return ret;
	}
}
