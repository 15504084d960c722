/*
 * Handles a click on the sections button. It tells the navigation handler that sections navigation
 * started, then starts a thread that sends the section names to the result handler.
 */
package com.quanetix.android.ubca.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

final class SectionsClickListener implements View.OnClickListener
    {
    final RecordUpdateCallback owner;
    /**
     * These are the page names captured when the listener was built; SectionsSendTask reads them
     * later.
     */
    final String[] sections;

    SectionsClickListener(RecordUpdateCallback v, String[] s)
        {
        owner = v;
        sections = s;
        }

    @Override
    public final void onClick(View view)
        {
        Bundle b = new Bundle();
        b.putBoolean(BundleKey.SECTIONS_NAV.name(), true);
        Message msg = new Message();
        msg.setData(b);
        owner.owner.navigationHandler.sendMessage(msg);
        Runnable rc = new SectionsSendTask(this);
        new Thread(rc).start();
        }
    }
