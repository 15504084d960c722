/*
 * Turns the server's JSON list of in-app actions into InAppAction objects priced by Google and
 * forwards them to a reply handler. The Handler built around this callback expects the raw
 * response text in msg.obj. One InAppBilling.queryPrices call supplies all prices, and each action
 * is then matched by its product_id, labeled and collected. Exactly one reply is always sent: arg1
 * carries the status and the data bundle holds the list under ACTION_LIST.
 */
package com.quanetix.android.ubca.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.ActivationInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ActionListCallback implements Handler.Callback {

    private UBActivity activity = null;
    private Handler replyHandler = null;

    ActionListCallback(UBActivity activity, Handler replyHandler) {
        this.activity = activity;
        this.replyHandler = replyHandler;
    }


    /**
     * Status codes: 0 means success, 1 means there was no response text, and 2 means a JSON
     * failure or a missing price. Returning false lets the Handler also run its own handleMessage.
     */
    public final boolean handleMessage(Message msg) {
        String response = (String) msg.obj;
        int status = 0;   // 0 means OK

        ArrayList resultList = new ArrayList();
        StringBuffer errMsg = new StringBuffer();

        if (response != null) {
            try {
                // a test activation gets a fallback price for items Google doesn't price
                ActivationInfo ui = ActivationInfo.getInstance(activity);
                boolean isTst = false;
                if (ui != null && ui.isUseFakeBuyButton()) {
                    isTst = true;
                }
                JSONArray actions = new JSONArray(response);
                HashMap priceMap = InAppBilling.queryPrices(activity, actions);

                // When no price comes back at all outside a test activation, the whole list fails.
                // The return still passes through the finally block, so the caller gets status 2
                // and an empty list.
                if (priceMap.size() <= 0 && !isTst) {
                    status = 2;
                    return false;
                }

                int actionCount = actions.length();
                for (int i = 0; i < actionCount; i++) {
                    JSONObject action = actions.getJSONObject(i);
                    String sku = action.getString("product_id");
                    // Every action, message type included, needs a product_id and a price. A
                    // missing product_id throws JSONException, which ends in status 2.
                    String price = (String) priceMap.get(sku);
                    if (price == null && isTst) {
                        price = "$3.00";
                    }
                    if (price != null) {
                        InAppAction act = new InAppAction(action, sku, price);
                        act.updateLabel(activity);
                        resultList.add(act);
                    }
                    else {
                        // Stopping here keeps the actions already added. For example, if A was
                        // priced and B was not, the reply holds A with status 2.
                        status = 2;
                        break;
                    }
                }
            }
            catch (JSONException jse) {
                jse.printStackTrace();
                status = 2;
            }
            finally {
                Bundle b = new Bundle();
                b.putParcelableArrayList("ACTION_LIST", resultList);
                Message m = new Message();
                m.arg1 = status;
                if (status != 0) {
                    m.obj = errMsg.toString();
                }
                m.setData(b);
                replyHandler.sendMessage(m);
            }
        }
        else {
            status = 1;
            Bundle b = new Bundle();
            b.putParcelableArrayList("ACTION_LIST", resultList);
            Message m = new Message();
            m.arg1 = status;
            if (status != 0) {
                m.obj = errMsg.toString();
            }
            m.setData(b);
            replyHandler.sendMessage(m);
        }

        return false;

    }


}
