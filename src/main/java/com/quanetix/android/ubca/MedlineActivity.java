/*
 * Hosts the MEDLINE search UI. onCreate reads a saved search or citation and the category from the
 * intent. It then shows SignInView (MEDLINE inventory with no activation key) or calls
 * initContent; offline it only shows the no-connection dialog. initContent builds either the
 * tablet layout, with IndexPanel and MedlineResultsView, or a phone MedlineSearchView, starts a
 * favorites sync and sets contentReady, which the later callbacks check before touching those
 * views. Handlers built on callback classes carry messages from the sub-views back here.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.Citation;
import com.quanetix.android.ubca.medline.FullCitationView;
import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.MedlineResultsView;
import com.quanetix.android.ubca.medline.MedlineSearchView;
import com.quanetix.android.ubca.medline.SavableType;
import com.quanetix.android.ubca.medline.SearchData;
import com.quanetix.android.ubca.medline.SignInView;
import com.quanetix.android.ubca.sync.FavoritesSync;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.view.IndexPanel;

import java.util.ArrayList;

public class MedlineActivity extends UBActivity
{
	/**
	 * Sign-in view, shown when no activation key is stored yet.
	 */
	private SignInView signInView = null;
	
	/**
	 * MEDLINE category information.
	 */
	MedlineCategory category = null;
	
	/**
	 * Passed in the launching intent's extras.
	 */
	MedlineDBSavable savable = null;
	
	/**
	 * Search form and search results containers.
	 */
	private RelativeLayout searchFormLayout = null;
	private RelativeLayout searchResultsLayout = null;

	/**
	 * Large size screens.
	 */
	IndexPanel indexPanel = null;
	/**
	 * Created together with indexPanel the first time setupTabletLayout runs, and kept across
	 * later layout rebuilds.
	 */
	MedlineResultsView resultsView = null;
	
	/**
	 * Smaller size screens.
	 */
	MedlineSearchView searchView = null;
	
	/**
	 * Set once the content views have been created.
	 */
	private boolean contentReady = false;

	/**
	 * Set once the MEDLINE search forms have loaded and been laid out.
	 */
	boolean formsReady = false;
	
	/**
	 * Handler for message from sub-views.
	 */
	private Handler messageHandler = new Handler(new MedlineMessageCallback(this));
	
	/**
	 * Handler for message from medline sub-views indicating results to display.
	 */
	Handler resultHandler = new Handler(new MedlineResultCallback(this));
	
	/**
	 * Handler for message from sub-views.
	 */
	private Handler homeHandler = new Handler(new MedlineGoHomeCallback(this));

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Offline, only the dialog is shown. No content is built and contentReady stays false, so
		// later callbacks leave the views alone.
		if (getNetworkType(this) == -1) {
			final Dialog dialog = buildNoConnectionDialog(this, null, true);
			dialog.show();

		} else {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A saved search takes precedence over a citation when both extras are present.
				savable = (MedlineDBSavable) extras.get(ExtraKey.search_data.name());
				if (savable == null) {
					savable = (MedlineDBSavable) extras.get(ExtraKey.medline_citation.name());
				}
				category = (MedlineCategory) extras.get(ExtraKey.category.name());
			}
			
			// Only the MEDLINE inventory requires sign-in; other inventories go straight to
			// content.
			if (AppSettings.getInstance(this).getProperty("inventory_id", getString(R.string.inventory_id)).equals("medl")) {
				final String activationKey = AppSettings.getInstance(this).getActivationKey();
				if (activationKey != null && activationKey.length() > 0) {
					initContent();			
				}  else {
					signInView = new SignInView(this, new Handler(new MedlineWelcomeCallback(this)));
					setContentView(signInView);
					// The keyboard stays hidden when the sign-in view first shows.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			} else {
				initContent();
			}		}

	}

	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		// Before content exists, every result goes straight to the superclass.
		if (contentReady) {
			// For voice result 15589, the first match goes to the tablet index panel's MEDLINE
			// query or to the phone search view, and the superclass is not called.
			if (_requestCode == 15589 && _resultCode == RESULT_OK) {
				final ArrayList<String> searchResults = (ArrayList<String>) _data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (searchResults != null && searchResults.size() > 0) {
					if (isTabletFlag()) {
						indexPanel.setMedlineQuery(searchResults.get(0));
					}else {
						searchView.setQuery(searchResults.get(0));
					}
				}
				return;
			}
			// Any other result refreshes the phone search view's recent button before reaching the
			// superclass.
			if (!isTabletFlag()) {
				searchView.refreshRecentButton(this);
			}
		}
		super.onActivityResult(_requestCode, _resultCode, _data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (contentReady) {
			if (isTabletFlag()) {
				// Tablets rebuild the layout for the new orientation. The panels are detached from
				// their old containers first, because Android does not let a view be added to a
				// second parent.
				searchFormLayout.removeAllViews();
				searchResultsLayout.removeAllViews();
				setupTabletLayout();
				if (indexPanel != null) {
					indexPanel.updateForActivity(this);
				}
			} else {
				// The search forms are laid out only once they have loaded.
				if (formsReady) {
					// On phones, layoutViews runs only when formsReady is set.
					searchView.layoutViews(this);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		// Back goes to the first handler that takes it: the sign-in view; then, on tablets, a busy
		// index panel (the press is swallowed) or a step back in the results; on phones, the
		// search view. Otherwise the default back runs.
		boolean passOnToParent = true;
		if (_keyCode == KeyEvent.KEYCODE_BACK) {
			if (signInView != null && signInView.handleBack()) {
				passOnToParent = false;
			} else {
				if (isTabletFlag()) {
					if (indexPanel == null || !indexPanel.isMedlineBusy()) {
						if (resultsView != null && resultsView.canGoBack()) {
							resultsView.goBack();
							passOnToParent = false;
						}
					} else {
						passOnToParent = false;
					}
				} else {
					if (searchView != null && searchView.onBackPressed()) {
						passOnToParent = false;
					}
				}
			}
		}

		// Returning true marks the key as handled, so the default back does not run.
		return passOnToParent ? super.onKeyDown(_keyCode, _event) : true;
	}

	/**
	 * Shows a saved search or citation, in place on tablets or in a results activity otherwise.
	 */
	static void showSavable(MedlineActivity activity, MedlineDBSavable savable)
	{
		if (activity.isTabletFlag()) {
			// On tablets a search replaces the shown results, and a citation is pushed as a new
			// page titled with the citation. In portrait the index panel is then closed.
			if (savable.getType() == SavableType.search) {
				final SearchData searchData = (SearchData) savable;
				activity.resultsView.showSearch(searchData);
			} else if (savable.getType() == SavableType.citation && activity.resultsView != null) {
				final Citation citation = (Citation) savable;
				final FullCitationView loader = new FullCitationView(activity, activity.resultsView,
						activity.category, citation);
				activity.resultsView.pushPage(loader, citation.getTitle(), false);
			}
			final DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final boolean isLandscape = metrics.heightPixels < metrics.widthPixels;
			if (!isLandscape) {
				activity.indexPanel.setPanelOpen(false, true);
			}
		} else {
			// Phones pass the savable under the same extra keys that onCreate reads and start
			// MedlineSearchResultsActivity with request code 1.
			final Intent launchIntent = new Intent();
			launchIntent.setClass(activity, MedlineSearchResultsActivity.class);
			if (savable.getType() == SavableType.search) {
				launchIntent.putExtra(ExtraKey.search_data.name(), (SearchData) savable);
			} else if (savable.getType() == SavableType.citation) {
				launchIntent.putExtra(ExtraKey.medline_citation.name(), (Citation) savable);
			}
			launchIntent.putExtra(ExtraKey.category.name(), activity.category);
			activity.startActivityForResult(launchIntent, 1);
		}
	}

	/**
	 * Starts the MEDLINE search tab or loading page activity.
	 */
	final void initContent()
	{
		if (isTabletFlag()) {
			// Tablets run full screen; the two branches start the favorites sync with different
			// callbacks.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setupTabletLayout();
	        final FavoritesSync favSync = FavoritesSync.getInstance(this);
	        favSync.syncAsync(new Handler(new MedlineRefreshCallback(this)));
			
		} else {
			searchView = new MedlineSearchView(this, category, resultHandler, messageHandler, homeHandler);
			setContentView(searchView);
			final FavoritesSync favSync = FavoritesSync.getInstance(this);
	        favSync.syncAsync(new Handler(new MedlineSaveCallback(this)));
		}
		
		// Set only here. onActivityResult and onConfigurationChanged check it before touching
		// searchView, indexPanel or the layouts.
		contentReady = true;
	}

	/**
	 * Replaces the sign-in view with the search content after a successful sign-in.
	 */
	final void prepareWelcomeDialog()
	{
		// Clearing signInView stops onKeyDown from offering back presses to it.
		signInView = null;
		initContent();
	}

	/**
	 * Sets the tablet layout content view.
	 */
	private void setupTabletLayout()
	{

		{
			final DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);

			final boolean isLandscape = metrics.heightPixels < metrics.widthPixels;
			// Orientation picks the landscape or portrait layout. This runs again on every
			// configuration change.
			setContentView(isLandscape ? R.layout.main_medline_rl_tab_land : R.layout.main_medline_rl_tab);
			final RelativeLayout recordBgRl = (RelativeLayout) findViewById(R.id.record_black);
			if (recordBgRl != null) {
				recordBgRl.setOnClickListener(new MedlineClickListener(this));
			}
			// The panel and results view are created only once. Later calls point the existing
			// panel at this activity and at the newly inflated record_black view.
			if (indexPanel == null) {
				indexPanel = new IndexPanel(
						category, 
						this, 
						null, 
						null, 
						null, 
						resultHandler, 
						null, 
						messageHandler,
						null, 
						recordBgRl);
				resultsView = new MedlineResultsView(
						this, 
						category, 
						null, 
						indexPanel);
				
				// In portrait the index panel starts open.
				if (!isLandscape) {
					indexPanel.setPanelOpen(true, true);
				}
			} else {
				indexPanel.updateForActivity((Activity) this);
				indexPanel.setCompanionView(recordBgRl);
			}
			
			// Both containers are emptied before the existing views are added to them.
			searchFormLayout = (RelativeLayout) findViewById(R.id.search_form_rl);
			searchFormLayout.removeAllViews();
			searchFormLayout.addView(indexPanel);
			
			searchResultsLayout = (RelativeLayout) findViewById(R.id.search_results_layout_lrg);
			searchResultsLayout.removeAllViews();
			searchResultsLayout.addView(resultsView);
		}		
	}


}
