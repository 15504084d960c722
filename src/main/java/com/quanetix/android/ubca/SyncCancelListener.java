/*
 * Stops the sync in progress when its dialog is cancelled, by calling cancelSync on the sync
 * activity.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class SyncCancelListener implements DialogInterface.OnCancelListener
{ 
   private SyncActivity activity;

   SyncCancelListener(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      this.activity.cancelSync();
   }
}
