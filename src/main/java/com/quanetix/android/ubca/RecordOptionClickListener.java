/*
 * Scrolls the record view to the page chosen in the options list, then closes the popup. The item
 * position is used as a string page key, so position 2 becomes "2".
 */
package com.quanetix.android.ubca;

import android.view.View;
import android.widget.AdapterView;

final class RecordOptionClickListener implements AdapterView.OnItemClickListener
{

   private RecordActivity activity; 

   RecordOptionClickListener(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
   { 
      activity.recordView.scrollToPage("" + position);
      activity.popupDialog.dismiss();
   }

}
