/*
 * Cancels the running sync on the sync activity whenever any message reaches this callback,
 * whatever its what value.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class SyncAbortHandler implements Handler.Callback
{

   private SyncActivity activity;

   SyncAbortHandler(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      activity.cancelSync();
      return false;
   }

}
