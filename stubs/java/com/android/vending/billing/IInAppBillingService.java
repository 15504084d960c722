/*
 * Stand-in for the Google Play In-app Billing v3 interface (the store's IInAppBillingService AIDL
 * and its Stub), which can't be had here. Only the members the app calls.
 * A binder that is not a local Stub gets the plain stand-in Unpaid: billing is supported,
 * nothing is owned, no prices are known and a purchase attempt is not completed.
 * A test may bind its own Stub to change that.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            if (obj instanceof IInAppBillingService) {
                return (IInAppBillingService) obj;
            }
            return new Unpaid();
        }
    }

    /**
     * The store's answers for a user who has paid for nothing. Being a Stub, it can also be handed
     * out as the binder of the billing service.
     */
    final class Unpaid extends Stub {

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return b;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // no BUY_INTENT: the purchase is not completed (1 = user canceled)
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 1);
            return b;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }
    }
}
