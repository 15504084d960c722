/*
 * Posts the listener's section names to the RecordView's result handler from a background thread,
 * under the SECTIONS_ARRAY key.
 */
package com.quanetix.android.ubca.view;

import android.os.Bundle;
import android.os.Message;

final class SectionsSendTask implements Runnable
    {
    private SectionsClickListener sectionsClickListener;

    SectionsSendTask(SectionsClickListener listener)
        {
        sectionsClickListener = listener;
        }

    @Override
    public final void run()
        {
        Bundle b = new Bundle();
        b.putStringArray(BundleKey.SECTIONS_ARRAY.name(), sectionsClickListener.sections);
        Message msg = new Message();
        msg.setData(b);
        // Reaches the result handler through the listener's RecordUpdateCallback and then its
        // RecordView.
        sectionsClickListener.owner.owner.resultHandler.sendMessage(msg);
        }
    }
