/*
 * Opens a word picked from the search index. The WordEntry in msg.obj supplies a URL and a
 * dictionary id, and CategoriesDatabase turns the id into the category for the new Record. The
 * record opens with request code 0 before the search dialog is dismissed. A null entry leaves the
 * dialog open.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.record.Record;

final class RecordOpenHandler implements Handler.Callback {

    private MainActivity activity;
    private Dialog dialog;

    RecordOpenHandler(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        WordEntry wordFromIndex = (WordEntry) msg.obj;
        if (wordFromIndex != null) {
            CategoriesDatabase catDb = CategoriesDatabase.getInstance(activity);
            // findByCode looks up the category by the entry's dictionary id, so the record is
            // built in the dictionary the word came from.
            final Record r = Record.createFromString(
                    activity, wordFromIndex.getUrl(), catDb.findByCode(wordFromIndex.getDictionaryId()), null);
            Intent i = new Intent();
            // isTabletFlag picks the two-pane IndexAndRecActivity; otherwise RecordActivity opens.
            // Both receive the same record extra.
            boolean twoPane = activity.isTabletFlag();
            Class recordClass = twoPane ?
                    IndexAndRecActivity.class : RecordActivity.class;
            i.setClass(activity, recordClass);
            i.putExtra(ExtraKey.record.name(), r);
            activity.startActivityForResult(
                    i, 0);
            // The search text is cleared only after the launch, so a new search starts empty;
            // the panel goes with the dialog.
            activity.searchView.clearSearchText();
            dialog.dismiss();
        }
        return false;
    }
}
