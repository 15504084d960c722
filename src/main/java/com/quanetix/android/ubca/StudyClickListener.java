/*
 * Shows the study activity's deck information when the attached view is clicked.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class StudyClickListener implements View.OnClickListener {

	StudyClickListener(GraspStudyActivity a) {
		activity = a;
	}

	private GraspStudyActivity activity;

	@Override
	public final void onClick(View v) {
        activity.showDeckInfo();
	}

}
