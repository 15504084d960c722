/*
 * Passes the page number string in message.obj to RecordView.scrollToPage, which loads the record
 * URL with that page's anchor.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

final class ScrollToPageCallback implements Handler.Callback
    {
    private RecordView owner;

    ScrollToPageCallback(RecordView v)
        {
        owner = v;
        }

    @Override
    public final boolean handleMessage(Message message)
        {
        owner.scrollToPage((String)message.obj);
        return false;
        }
    }
