/*
 * Runs when the web view reports that loading finished. It hides the progress wheel and shows the
 * web container again. If a follow-up URL is waiting, it schedules that URL to load shortly
 * afterwards.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;

import java.util.Timer;

final class LoadingFinishedCallback implements Handler.Callback
    {
    final RecordView owner;

    LoadingFinishedCallback(RecordView v)
        {
        owner = v;
        }

    @Override
    public final boolean handleMessage(Message message)
        {
        if (owner.pendingUrl != null)
            {
            // pendingUrl is loaded 400 milliseconds later by DelayedPageLoadTask on a Timer
            // thread, not here.
            new Timer().schedule(new DelayedPageLoadTask(this), 400);
            }
        RelativeLayout links = (RelativeLayout) owner.rootView.findViewById(R.id.progress_wheel_rl);
        links.setVisibility(View.GONE);
        owner.webContainer.setVisibility(View.VISIBLE);
        return false;
        }
    }
