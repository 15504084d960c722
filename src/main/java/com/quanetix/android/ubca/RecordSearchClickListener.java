/*
 * Opens the search screen with request code 0, so its result returns to the record activity. The
 * record extra is set to its own name and serves only as a marker.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.view.View;

final class RecordSearchClickListener implements View.OnClickListener
{

   private RecordActivity activity;

   RecordSearchClickListener(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v)
   {
      Intent intent = new Intent();
      intent.setClass(activity, SearchActivity.class);
      intent.putExtra(ExtraKey.record.name(), ExtraKey.record.name());
      activity.startActivityForResult(intent, 0);
   }

}
