/*
 * Calls openMarketListing from a dialog's OK button, then closes the dialog and finishes the
 * activity passed as the second constructor argument.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.DialogInterface;

final class SyncDialogOkListener implements DialogInterface.OnClickListener
{
   private Activity activity;

   SyncDialogOkListener(SyncActivity syncActivity, Activity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      UBActivity.openMarketListing(activity);
      dialog.dismiss();
      activity.finish();
   }
}
