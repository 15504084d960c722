/*
 * Shows a chooser for a record's sections or crosslinks, both read from the message's data bundle.
 * A sections array takes priority. Crosslinks are shown only when there is no sections array, and
 * a message with neither does nothing.
 */
package com.quanetix.android.ubca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.view.BundleKey;

import java.util.ArrayList;

final class RecordSectionsHandler implements Handler.Callback
{

   private RecordActivity activity;

   RecordSectionsHandler(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      Bundle bundle = msg.getData();
      String[] sections = bundle.getStringArray(BundleKey.SECTIONS_ARRAY.name());
      if (sections != null) {
         RecordActivity.showChoiceDialog(activity, sections);

      } else {
         ArrayList crossLinks = bundle.getParcelableArrayList(BundleKey.CROSSLINKS_ARRAY.name());
         if (crossLinks != null) {
            RecordActivity.showCrosslinksDialog(activity, crossLinks);
         }
      }
      return false;
   }

}
