/*
 * Runs off the UI thread to deliver the listener's crosslinks list to the owning RecordView's
 * result handler, under the CROSSLINKS_ARRAY key.
 */
package com.quanetix.android.ubca.view;

import android.os.Bundle;
import android.os.Message;

final class CrosslinksSendTask implements Runnable
    {
    private CrosslinksClickListener listener;

    CrosslinksSendTask(CrosslinksClickListener listener)
        {
        this.listener = listener;
        }

    @Override
    public final void run()
        {
        Bundle b = new Bundle();
        b.putParcelableArrayList(BundleKey.CROSSLINKS_ARRAY.name(), listener.crosslinks);
        Message msg = new Message();
        msg.setData(b);
        // Two owner hops: from the listener to its RecordUpdateCallback, then to the RecordView.
        listener.owner.owner.resultHandler.sendMessage(msg);

        }
    }
