/*
 * On click, stores this listener's value in the adapter's searchData under the label for its
 * current position. It then posts that same SearchData object to the adapter's handler.
 */
package com.quanetix.android.ubca.medline;

import android.os.Message;
import android.view.View;

/**
 * Listener for the user clicking "send" on a citation
 */
final class SendClickListener implements View.OnClickListener {
    
    private CitationAdapter owner;
    private String value;
    
    /**
     * Constructor
     */
    SendClickListener(CitationAdapter ca, String s) {
        this.owner = ca;
        this.value = s;
    }

    @Override
    public final void onClick(View v) {
        owner.searchData.putParam(MedlineSearchView.getLabel(owner.searchData.getPosition()), value);
        Message msg = new Message();
        msg.obj = owner.searchData;
        owner.handler.sendMessage(msg);
    }
}
