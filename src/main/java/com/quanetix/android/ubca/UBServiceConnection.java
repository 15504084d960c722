package com.quanetix.android.ubca;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Keeps the 'appSession' remote object of the bound service.
 */
 final class UBServiceConnection implements ServiceConnection {

    private UBActivity activity;

    // constructor
    UBServiceConnection(UBActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onServiceConnected
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Create a reference to the bound service.
     * 
     * @param name the name of the service component that is now connected
     * @param service the IBinder of the service's communications channel
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Calls through appSession must expect null until the service connects, and again after it
        // disconnects.
        activity.appSession = IInAppBillingService.Stub.asInterface(service);
    }

    // ///////////////////////////////////////////////////////////////////////
    // onServiceDisconnected
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Release the reference to the 'appSession' interface.
     * 
     * @param name the name of the service component that has now disconnected
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The reference is cleared when the service goes away, so callers never hold a dead
        // binder.
        activity.appSession = null;
    }
}
