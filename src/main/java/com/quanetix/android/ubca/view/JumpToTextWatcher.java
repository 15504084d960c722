/*
 * Scrolls the drug list to the row the adapter's indexOfName finds for the typed text. Input that
 * matches no row is rejected by restoring the text saved before the change.
 */
package com.quanetix.android.ubca.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.quanetix.android.ubca.adapter.IndexAdapter;

final class JumpToTextWatcher implements TextWatcher
{
    private DrugInteractionsView drugsView;
    private String previousText;
    private IndexAdapter drugsAdapter;

    JumpToTextWatcher (DrugInteractionsView drugsView,
        IndexAdapter drugsAdapter)
    {
        this.drugsView = drugsView;
        this.drugsAdapter = drugsAdapter;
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

        // Empty text, such as after a drug tap clears the field, moves nothing.
        if (str.length() > 0)
        {
            int pos = drugsAdapter.indexOfName (str);

            if (pos < 0)
            {
                // setText re-enters this watcher with the earlier text. The cursor is then put at
                // the end so typing continues after it.
                drugsView.jumpToEditText.setText (previousText);
                drugsView.jumpToEditText.setSelection
                    (drugsView.jumpToEditText.getText().length());
            }
            else if (drugsView.drugsListView != null)
            {
                drugsView.drugsListView.setSelection (pos);
            }
        }
    }
}
