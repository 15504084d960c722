/*
 * Reloads the current card in the study activity's view each time a message arrives, whatever the
 * message holds.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class StudyRefreshHandler implements Handler.Callback {

	StudyRefreshHandler(GraspStudyActivity a) {
		activity = a;
	}

	private GraspStudyActivity activity;

	@Override
    public final boolean handleMessage(Message msg) {
		activity.view.reloadCard();
	    return false;
    }

}
