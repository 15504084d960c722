/*
 * Shows a web page chosen by the intent's category extra. A MedlineCategory gets a
 * MedlineNavigatorView that keeps its own page history, used by the back key and reloaded on
 * configuration changes. A GraspCategory or JournalCategory gets a WebPanel and sets a
 * RESULT_FIRST_USER result asking the caller to refresh decks or journals. With no category, the
 * url extra alone is shown in a WebPanel.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.JournalCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.MedlineNavigatorView;
import com.quanetix.android.ubca.view.WebPanel;

/**
 * An activity to show web pages in a web view.
 */
public class WebActivity extends UBActivity
{
	/**
	 * Non-null only in the Medline case; onConfigurationChanged and onKeyDown test it to tell that
	 * case from the others.
	 */
	private MedlineNavigatorView medlineView = null;

	@Override
	public void onConfigurationChanged( Configuration newConfig )
    {
		super.onConfigurationChanged( newConfig );
		if( medlineView != null )
		{
			medlineView.reloadGraph();
		}
    }
    
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );

		// Turn off window title
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		Bundle bundle = this.getIntent().getExtras();
		
		WebPanel webPanel = null;
		if( bundle != null )
		{
			Category category = (Category)bundle.get( ExtraKey.category.name() );

			if( category != null )
			{
				if( category instanceof MedlineCategory )
				{
					Handler wvHandler = new Handler( new WebResultHandler( this ) );
					String url = bundle.getString( ExtraKey.url.name() );
					medlineView = new MedlineNavigatorView
					(
						this,
						(MedlineCategory)category,
						wvHandler
					);
					setContentView( medlineView );
					medlineView.setDoneListener( new WebFinishClickListener( this ) );
					medlineView.addPage( this, url );
				} else
				{
					Intent intent = new Intent();
					String url = "";
					if( category instanceof GraspCategory )
					{
						// For a GraspCategory the page URL comes from the category, not from the
						// url extra.
						intent.putExtra( ExtraKey.update_decks_from_web.name(), true );
						url = ( (GraspCategory)category ).getUrl();
						this.setResult( RESULT_FIRST_USER, intent );
					} else if( category instanceof JournalCategory )
					{
						intent.putExtra( ExtraKey.update_journals_from_web.name(), true );
						url = bundle.getString( ExtraKey.url.name() );
						this.setResult( RESULT_FIRST_USER, intent );
					}
					
					// Any other category type reaches here with url still empty and no result set.
					webPanel = new WebPanel( this, url );
					setContentView( webPanel.getLayout() );
				}
			} else
			{
				String src = bundle.getString( ExtraKey.url.name() );
				// With neither a category nor a url extra no content view is set, and with no
				// extras at all nothing below runs.
				if( src != null )
				{
					webPanel = new WebPanel( this, src );
					setContentView( webPanel.getLayout() );
				}
			}
			
			// wide_zoom applies only to a WebPanel, so the Medline view ignores it; getBoolean
			// gives false when the extra is absent.
			if( webPanel != null && bundle.getBoolean( ExtraKey.wide_zoom.name() ) )
			{
				webPanel.getWebView().getSettings().
					setBuiltInZoomControls( true );
				webPanel.getWebView().getSettings().
					setUseWideViewPort( true );
			}
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Stays true only when medlineView consumes the back key; every other path takes the
		// superclass result.
		boolean retVal = true;
		
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if( medlineView != null && medlineView.canGoBack() )
			{
				medlineView.goBack();
			}
			else retVal = super.onKeyDown( keyCode, event );
		}
		else retVal = super.onKeyDown( keyCode, event );
		
		return( retVal );
	}
}
