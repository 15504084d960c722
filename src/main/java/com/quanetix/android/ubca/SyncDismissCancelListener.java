/*
 * Calls cancelSync on the sync activity whenever the dialog this listener is attached to is
 * cancelled, ending the running sync.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class SyncDismissCancelListener implements DialogInterface.OnCancelListener
{
   private SyncActivity activity;

   SyncDismissCancelListener(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      this.activity.cancelSync();
   }
}
