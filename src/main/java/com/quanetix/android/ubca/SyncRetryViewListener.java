/*
 * Starts the sync again by calling startSync on the sync activity when the retry view is clicked.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class SyncRetryViewListener implements View.OnClickListener
{

   private SyncActivity activity;

   SyncRetryViewListener(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v)
   {
      activity.startSync();
   }

}
