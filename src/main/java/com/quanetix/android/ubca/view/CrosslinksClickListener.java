/*
 * Handles a click on the crosslinks button in two steps: it tells the navigation handler that
 * crosslink navigation started, then starts a thread that sends the related-record list to the
 * result handler.
 */
package com.quanetix.android.ubca.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

final class CrosslinksClickListener implements View.OnClickListener
    {
    final RecordUpdateCallback owner;
    final ArrayList crosslinks;

    CrosslinksClickListener(RecordUpdateCallback v, ArrayList m)
        {
        owner = v;
        crosslinks = m;
        }

    @Override
    public final void onClick(View view)
        {
        Bundle b = new Bundle();
        b.putBoolean(BundleKey.CROSSLINKS_NAV.name(), true);
        Message msg = new Message();
        msg.setData(b);
        owner.owner.navigationHandler.sendMessage(msg);
        // The navigation message is sent before this thread starts, so it always goes out ahead of
        // the list message.
        Runnable rc = new CrosslinksSendTask(this);
        new Thread(rc).start();
        }
    }
