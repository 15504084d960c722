/*
 * Starts a Google Play purchase for one InAppAction once the server has answered a preliminary
 * request. The reply text in msg.obj is joined with the stored activation key and a device id to
 * form the developer payload. Billing support is then checked at API version 3 for in-app items,
 * and the buy intent's PendingIntent is launched for a result with request code 1001. The purchase
 * outcome itself arrives later through InAppBilling.handleActivityResult, so the reply sent here
 * only reports whether the launch got started.
 */
package com.quanetix.android.ubca.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

final class BuyCallback implements Handler.Callback {

    private UBActivity activity = null;
    private AppSettings appSettings = null;
    private InAppAction action = null;
    private Handler replyHandler = null;

    BuyCallback(UBActivity activity, AppSettings appSettings, InAppAction action, Handler replyHandler) {
        this.activity = activity;
        this.appSettings = appSettings;
        this.action = action;
        this.replyHandler = replyHandler;
    }


    /**
     * Status codes sent in arg1: 0 means launched or no bundle returned; 1 means no pending intent
     * or a remote failure in getBuyIntent; 2 means billing is unsupported or the support check
     * failed remotely; 3 means the intent sender could not be sent.
     */
    public final boolean handleMessage(Message msg) {
        int status = 0;

        final String packageName = activity.getPackageName();

        // the developer payload sent along with the purchase: the server's reply,
        // the activation key and the device id
        String devId = (String) msg.obj;
        String originalActivationKey = appSettings.getActivationKey();
        // build up the string
        StringBuffer userIdBuff = new StringBuffer();
        // The reply text is trimmed before joining, so a reply of " R " with key K starts the
        // payload as R:K: followed by the device id.
        userIdBuff.append(devId.trim());
        userIdBuff.append(":");
        userIdBuff.append(originalActivationKey);
        userIdBuff.append(":");
        userIdBuff.append(UBActivity.getDeviceId2((Context) activity));

        try {
            IInAppBillingService session = activity.getSession();
            // Any nonzero response skips the buy intent and reports status 2.
            int response = session.isBillingSupported(3, packageName, "inapp");
            if (response == 0) {
                try {
                    Bundle buyIntentBundle = session.getBuyIntent(3, packageName, action.getProductId(), "inapp", userIdBuff.toString());

                    // without a bundle nothing is launched and the status stays 0
                    if (buyIntentBundle != null) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent == null) {
                            Log.e("jjj", "pending intent is null");
                            status = 1;
                        }
                        else {
                            try {
                                // hand control to the Google purchase UI; the result
                                // comes back with request code 1001
                                (activity).startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
                                        Integer.valueOf(0).intValue());
                            }
                            catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                                status = 3;
                            }
                        }
                    }
                }
                catch (RemoteException re) {
                    re.printStackTrace();
                    status = 1;
                }
            }
            else {
                status = 2;
            }

        }
        catch (RemoteException re) {
            re.printStackTrace();
            status = 2;
        }
        finally {
            // The finally block sends exactly one reply per message, whichever branch set the
            // status, including after a RemoteException.
            Message m = new Message();
            m.arg1 = status;
            replyHandler.sendMessage(m);
        }

        return false;
    }


}
