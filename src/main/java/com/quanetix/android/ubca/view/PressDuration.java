package com.quanetix.android.ubca.view;

/**Step durations for the fade of {@link PressFeedback}.*/
public enum PressDuration {
	/**5 milliseconds per fade step. */
	short_time,
	/**10 milliseconds per fade step. */
	medium_time,
	/**15 milliseconds per fade step. */
	long_time
}
