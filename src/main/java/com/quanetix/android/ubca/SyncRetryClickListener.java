/*
 * Starts the sync again from a dialog button by calling startSync on the sync activity. The button
 * id is not used.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class SyncRetryClickListener implements DialogInterface.OnClickListener
{
   
   private SyncActivity  activity;

   SyncRetryClickListener(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id)
   {
      activity.startSync();
   }
   
}
