/*
 * Restarts the app. It finishes the sync activity, then starts the package's launch intent, so the
 * app opens again at its launcher entry.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SyncRestartHandler implements Handler.Callback
{

   private SyncActivity activity;
   
   SyncRestartHandler(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      activity.finish();
      Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
      activity.startActivity(intent);
      return false;
   }

}
