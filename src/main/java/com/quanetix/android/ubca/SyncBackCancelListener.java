/*
 * Calls cancelSync on the sync activity when the dialog this listener is attached to is cancelled,
 * for example by the back key.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class SyncBackCancelListener implements DialogInterface.OnCancelListener
{
   
   private SyncActivity activity;

   SyncBackCancelListener(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      this.activity.cancelSync();
   }
}
