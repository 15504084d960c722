/*
 * Binds to a service and, once connected, sends it a what=1 message. Its Bundle carries the deck
 * update flag, base URL, customer key and creator id under the BundleKey2 names, and replies go to
 * the caller's messenger. On disconnect it sends a what=2 message through the same service
 * messenger.
 */
package com.quanetix.android.ubca.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public final class DeckUpdateConnection implements ServiceConnection
{
    private Messenger serviceMessenger = null;
    private Messenger replyTo          = null;
    private String baseUrl     = null;
    private String customerKey = null;
    private String creatorId   = null;

    public DeckUpdateConnection (Messenger replyTo, String baseUrl, String customerKey, String creatorId)
    {
            this.replyTo     = replyTo;
            this.baseUrl     = baseUrl;
            this.customerKey = customerKey;
            this.creatorId   = creatorId;
    }

    public final void onServiceConnected(ComponentName className, IBinder service)
    {
            // The messenger is kept for onServiceDisconnected, which depends on this method having
            // run first; otherwise serviceMessenger is still null there.
            serviceMessenger = new Messenger (service);
            try
            {
                    Log.i ("ub", "deck update osc");
                    Message message = Message.obtain (null, 1);
                    Bundle  bundle  = new Bundle();
                    // The UPDATE_DECKS entry holds its own name as its value, so it acts as a flag
                    // rather than carrying data.
                    bundle.putString (BundleKey2.UPDATE_DECKS.name(), BundleKey2.UPDATE_DECKS.name());
                    bundle.putString (BundleKey2.BASE_URL.name(), baseUrl);
                    bundle.putString (BundleKey2.CUSTOMER_KEY.name(), customerKey);
                    bundle.putString (BundleKey2.CREATOR_ID.name(), creatorId);

                    message.setData (bundle);
                    // Replies from the service are delivered to the Messenger given to the
                    // constructor.
                    message.replyTo = replyTo;
                    serviceMessenger.send (message);
            }
            catch (RemoteException re)
            {
                    Log.e ("ub", "deck update osc: " + re);
            }
    }

    public final void onServiceDisconnected (ComponentName className)
    {
            try
            {
                    Message message = Message.obtain (null, 2);
                    serviceMessenger.send(message);
            }
            catch (RemoteException e)
            {
                    e.printStackTrace();
            }
    }
}
