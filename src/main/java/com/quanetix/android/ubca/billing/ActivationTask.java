/*
 * Produces an activation reply by one of three routes, chosen by whether ActivationInfo exists and
 * whether a key is already stored. Replies in the JSON shape read by ActivationResponseHandler go
 * to resultHandler. The stored-key route also signals failHandler with what = 2, the case
 * KeyStatusHandler checks first. The server-lookup route hands failHandler to HttpUtil instead.
 */
package com.quanetix.android.ubca.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.ActivationInfo;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;

final class ActivationTask implements Runnable {

    private UBActivity activity;
    private AppSettings settings;
    private Handler failHandler;
    private Handler resultHandler;
    private String query;
    private ArrayList params;


    ActivationTask (UBActivity activity, AppSettings settings, Handler failHandler, Handler resultHandler, String query, ArrayList params) {

        this.activity = activity;
        this.settings = settings;
        this.failHandler = failHandler;
        this.resultHandler = resultHandler;
        this.query = query;
        this.params = params;
    }


    @Override
    public final void run() {
        ActivationInfo actInfo = ActivationInfo.getInstance(activity);
        if (actInfo == null) {
            // no valid activation info: post the query directly
            try {
                // The reply is read into a fixed 1000-byte buffer; bytes not filled stay zero and
                // become NUL characters in the String built below.
                byte[] resp = new byte[1000];
                InAppBilling.httpPost(resp, query, params);
                    
                Message m = new Message();
                m.obj = new String(resp); 
                resultHandler.sendMessage(m);
                    
            } catch (UnknownHostException e) {
                // On an unknown host nothing is sent to either handler, so listeners receive no
                // reply for this attempt.
                e.printStackTrace();
            }
            
        }
        else {
            // check for an existing key before querying the server
            String customerKey = settings.getActivationKey();
            // A stored key skips the network: the reply is synthesized with status inactive and an
            // activation URL built from the key.
            if (customerKey != null && customerKey.length() != 0) {
                    Message m = new Message();
                    m.obj =  "{\"customer_key\": \"" + customerKey
                        + "\", \"key_status\": \"inactive\", "
                        + "\"activation_url\": \"http://www.publisher.example/apis/activate-account?akey=" + customerKey
                        + "\" }";
                    resultHandler.sendMessage(m);
            
                    // key exists
                    m = new Message();
                    // Marks the key-exists case and is sent after the synthesized reply.
                    m.what = 2;
                    failHandler.sendMessage(m);
            }
            else {
                // Without a stored key, the lookup URL joins the base URL with the inventory id;
                // its result goes to failHandler, not resultHandler.
                String activationUrl = settings.getBaseUrl(activity) + "apis/jop?"
                    + "ivid="+UBActivity.getInventoryId((Context) activity)+"&order-source=app&sf=true";
                HttpUtil.runInBackground(activity, activationUrl, failHandler);                    
            } 
        }
    
    }
 

}
