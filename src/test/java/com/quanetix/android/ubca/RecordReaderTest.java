package com.quanetix.android.ubca;

import static org.junit.Assert.assertTrue;

import com.quanetix.android.ubca.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordReaderTest {

	@Test
	public void missingRecordShowsTheAppsError() {
		Record missing = Record.createFromString(RuntimeEnvironment.getApplication(), "ap:4711", null, null);
		RecordActivity activity = Issue5Support.open(missing);
		assertTrue(Issue5Support.page(activity), Issue5Support.page(activity).contains(activity.getString(R.string.no_info_msg_1)));
	}
}
