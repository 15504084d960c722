/*
 * Inflates the test_activity layout and gives each of its three buttons, test_sync_b,
 * test_webview_b and test_imageview_b, a click listener built with this activity.
 */
package com.quanetix.android.ubca;

import android.os.Bundle;
import android.widget.Button;

public class TestActivity extends UBActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.test_activity );
		
		final Button testSyncB = (Button)findViewById( R.id.test_sync_b );
		testSyncB.setOnClickListener( new TestSyncClickListener( this ) );
		final Button testWvB = (Button)findViewById( R.id.test_webview_b );
		testWvB.setOnClickListener( new WebViewClickListener( this ) );
		final Button testIvB = (Button)findViewById( R.id.test_imageview_b );
		testIvB.setOnClickListener( new NoOpClickListener( this ) );
	}
}
