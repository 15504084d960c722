/*
 * Scrolls the index list to the row that the list adapter's indexOfName finds for the typed text.
 * Input that matches no row is rejected by restoring the text from before the edit.
 */
package com.quanetix.android.ubca.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

final class SearchTextWatcher implements TextWatcher
{
    private IndexView parentView;
    private String previousText;
    private ListView listView;

    SearchTextWatcher (IndexView parentView, ListView listView)
    {
        this.parentView = parentView;
        this.listView = listView;
        previousText = "";
    }

    @Override
    public final void afterTextChanged (Editable s)
    {
    }

    @Override
    public final void beforeTextChanged (CharSequence s, int start,
        int count, int after)
    {
        // The text before each edit is saved so that onTextChanged can roll back to it.
        previousText = s.toString();
    }

    @Override
    public final void onTextChanged (CharSequence s, int start, int before,
        int count)
    {
        String str = s.toString();

        if (str.length() > 0)
        {
            int pos = parentView.listAdapter.indexOfName (str);

            // setText re-enters this watcher with the earlier text, and the cursor is moved to its
            // end.
            if (pos < 0)
            {
                parentView.jumpToEdit.setText (previousText);
                parentView.jumpToEdit.setSelection
                    (parentView.jumpToEdit.getText().length());
            }
            else if (listView != null)
            {
                // The list is scrolled only when one was supplied. A null list leaves only the
                // field check.
                listView.setSelection (pos);
            }
        }
    }
}
