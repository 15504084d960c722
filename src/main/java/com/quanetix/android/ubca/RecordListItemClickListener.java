/*
 * Opens the record chosen from the list in the record activity's popup, then closes that popup.
 * The list's adapter must be a RecordListModel whose items are records, or the casts fail.
 */
package com.quanetix.android.ubca;

import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.adapter.RecordListModel;
import com.quanetix.android.ubca.record.Record;

final class RecordListItemClickListener implements AdapterView.OnItemClickListener
{

   private RecordActivity activity; 
   
   RecordListItemClickListener(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      RecordListModel adapter = (RecordListModel) parent.getAdapter();
      Record r = (Record) adapter.getItem(position);
      activity.recordView.showRecord(r);
      activity.popupDialog.dismiss();
   }

}
