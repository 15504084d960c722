/*
 * Turns a chosen search word into a record and opens it. The record is built from the word's URL
 * and the category found by the word's dictionary id. If the search screen was opened from a
 * record, the new record goes back to that caller with RESULT_FIRST_USER and search closes.
 * Otherwise a new record screen starts with request code 0. A null word does nothing.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.record.Record;

final class SearchResultHandler2 implements Handler.Callback
{

   private SearchActivity activity;

   SearchResultHandler2(SearchActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      WordEntry word = (WordEntry) msg.obj;
      if (word != null) {
         SearchActivity activity = this.activity;
         Record r = Record.createFromString(
            activity, 
            word.getUrl(), 
            CategoriesDatabase.getInstance(activity).findByCode(word.getDictionaryId()), 
            null);
         Intent intent = new Intent();
         intent.putExtra(ExtraKey.record.name(), r);
         if (this.activity.hasRecord) {
            this.activity.setResult(Activity.RESULT_FIRST_USER, intent);
            this.activity.finish();
         } else {
            intent.setClass(this.activity, RecordActivity.class);
            this.activity.startActivityForResult(intent, 0);
         }
      }
      return false;
   }

}
