package com.quanetix.android.ubca;

import android.os.Bundle;
import android.view.Window;

import com.quanetix.android.ubca.view.MediaPlayerHelper;

public class VideoActivity extends UBActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turn off window title
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		Bundle bundle = this.getIntent().getExtras();
		// Expects extras carrying a url; with no extras this throws.
		String url = bundle.getString(ExtraKey.url.name());
		setContentView(new MediaPlayerHelper(this, url).getLayout());
	}
}
