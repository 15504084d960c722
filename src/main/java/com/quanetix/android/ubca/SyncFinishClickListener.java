/*
 * Closes the sync activity when a dialog button is clicked. The dialog and the button id are not
 * used.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;

final class SyncFinishClickListener implements DialogInterface.OnClickListener
{

   private SyncActivity activity;

   SyncFinishClickListener(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id)
   {
      activity.finish();
   }

}
