/*
 * Opens the web address carried as a String in msg.obj through InAppBilling.launchWeb, with the
 * sync activity as context.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.billing.InAppBilling;

final class SyncPurchaseHandler implements Handler.Callback
{
   private SyncActivity activity;
   
   SyncPurchaseHandler(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      InAppBilling.launchWeb((String) msg.obj, activity);
      return false;
   }

}
