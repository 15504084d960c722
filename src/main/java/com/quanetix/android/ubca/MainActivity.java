/*
 * Starts the app. onCreate picks a start path from stored settings and either launches
 * MedlineActivity, shows a layout itself, or posts a numbered message to a handler built on
 * MainMessageHandler. It posts 0 for a restored state, 1 while syncing, when the initial sync is
 * unfinished or when the stored data check fails, and 2 or 3 for preview statuses 1 and 2. After a
 * completed sync it shows a splash screen and posts SendEmptyRunnable after one second. init then
 * opens the only allowed category, or builds the category list (with the favorites panel,
 * favorites sync and info page on tablets). onActivityResult routes what child activities return:
 * voice search results, billing results, category launches, purchases, resets and favorites or
 * history requests.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.adapter.CategoryAdapter;
import com.quanetix.android.ubca.adapter.CategoryListAdapter;
import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.sync.FavoritesSync;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.utility.SignInWebView;
import com.quanetix.android.ubca.view.CatsPageControl;
import com.quanetix.android.ubca.view.CategoryListView;
import com.quanetix.android.ubca.view.ContentPageHelper;
import com.quanetix.android.ubca.view.FavoritesView;
import com.quanetix.android.ubca.view.PanelAction;
import com.quanetix.android.ubca.view.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UBActivity
{
	/**
	 * Set only in the tablet branch of init, so it stays null on phones; onStart reloads it when
	 * present.
	 */
	FavoritesView favoritesView;
	
	/**
	 * Created by onCreateDialog for the search dialog. onActivityResult calls it for a voice
	 * result without a null check, so the dialog must have been built before such a result
	 * arrives.
	 */
	SearchView searchView = null;
	/**
	 * Guard used by showActivationDialog so the activation page is shown at most once; nothing in
	 * this class resets it.
	 */
	boolean dialogShown = false;	
	
	private boolean initialized = false;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		// When this activity is not its task's root, another activity already sits below it in the
		// task. If it was also started as a launcher MAIN intent or by the sync notification
		// action, this copy finishes instead of starting a second flow. By operator precedence the
		// test reads (launcher category and MAIN) or sync_notification.
		if (!this.isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction(); 
			if (intentAction != null && (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction.equals(Intent.ACTION_MAIN) 
					|| intentAction.equals(ExtraKey.sync_notification.name()))) {
				Log.w("ub", "MainActivity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}
		// Window features must be requested before any setContentView, and several start paths
		// below set content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Every start path below that does not set content itself posts a message number to this
		// handler.
		Handler msgHandler = new Handler(new MainMessageHandler(this));
		
		// Read-only external storage only shows the mem_card_unavailable dialog; none of the start
		// paths run.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
			showDialog(DialogId.mem_card_unavailable.ordinal());
		} else {
			// The tmp folder under the creator's data directory is deleted on every start that
			// gets past the storage check.
			final File annoyingTrayFile = new File(getDataDirPath(getString(R.string.base_data_dir), AppSettings.getCreatorId(this)) + "/tmp/");
			deleteDirectory(annoyingTrayFile);

			// Check for installed MEDLINE app
			if (AppSettings.getInstance(this).getProperty("inventory_id", getString(R.string.inventory_id)).equals("medl")){
				// The MEDLINE-only inventory hands the whole UI to MedlineActivity.
				// onActivityResult finishes this activity when that activity returns.
				Intent launchIntent = new Intent();
				launchIntent.setClass(this, MedlineActivity.class);
				final MedlineCategory category = new MedlineCategory("MEDLINE Search", this);
				launchIntent.putExtra(ExtraKey.category.name(), category);
				startActivityForResult(launchIntent, 0);
			} else if (_savedInstanceState != null && !_savedInstanceState.isEmpty()) {
				// A restored, non-empty state skips every check below. onSaveInstanceState always
				// adds a key, so a saved state is never empty.
				msgHandler.sendEmptyMessage(0);
	
			} else {

				// The flags resource is pipe-separated. The third field equal to "rate" is passed
				// to AppSettings.reload, and the first field is the default login method. A value
				// with fewer than three fields throws ArrayIndexOutOfBoundsException here.
				final String flagStr = getString(R.string.flags);
				// Init
				final AppSettings settings = AppSettings.reload(this, flagStr.split("\\|")[2].equals("rate"));

				// A sync still marked in progress posts message 1, the same message as an
				// unfinished sync.
				if (settings.getProperty("syncing", "false").equals("true")) {
					msgHandler.sendEmptyMessage(1);
				} else {
					boolean nonHack = true;
					{
						// Once the initial sync is done, resource entry 2 is checked with
						// HttpUtil.isDecryptionValid against this device's id and the lowercased
						// activation key. A false result clears the test entries and sends the
						// start to message 1. A missing entry counts as valid.
						if (settings.getProperty("donesyncing", "false").equals("true")){ 
							final String deviceId = getDeviceId2((Context) this);
							final String token = settings.getActivationKey();
							
							final ResourceDB db = ResourceDB.getInstance(this);
							final ResourceEntry entry = db.findById(this, 2);
							if (entry != null) {
								final byte[] buffer = entry.getData();
								final byte[] esBuffer = new byte[entry.getBlobSize() + 2];
								new HttpUtil();
								final boolean result = HttpUtil.isDecryptionValid(buffer, esBuffer, deviceId, token.toLowerCase());
								if (!result) {
									nonHack = false;
									Log.e("jjj", "nay you are bad");
									ResourceDB.getInstance(this).clearTestEntries();
								} else {
									Log.i("jjj", "yea all is ok");
								}
							} else {
								Log.i("jjj", "yea all is ok");
							}
						}
					}
					
					if (!nonHack) {
						msgHandler.sendEmptyMessage(1);
					} else {
						final String[] flags = getString(R.string.flags).split("\\|");
						// With the "pre" login method the preview status decides the start. Status
						// 0 loads billing after one second with no content view set yet, 1 posts
						// message 2 and 2 posts message 3. Any other value falls through to the
						// normal checks.
						if (AppSettings.getInstance(this).getProperty("login_method", flags[0]).equals("pre")) {
							final int previewStatus = settings.getPreviewStatus();
							if (previewStatus == 0) {
								BillingLoadRunnable loadRunnable = new BillingLoadRunnable(this, settings, msgHandler);
								// the loadRunnable will run on this thread (the ui thread)
								new Handler().postDelayed(loadRunnable, 1000L);
								return; // do not set contentView; wait for BillingLoadRunnable
							} else if (previewStatus == 1) {
								msgHandler.sendEmptyMessage(2);
								return;
							} else if (previewStatus == 2) {
								msgHandler.sendEmptyMessage(3);
								return;
							}
						} 
						
						// The normal start needs all of these: a settings file that is not freshly
						// created, at least one web category, an activation key and a finished
						// initial sync. Missing any one posts message 1 instead.
						final CategoryListAdapter catAdapter = new CategoryAdapter(this);
						boolean hasActivationToken = settings.hasActivationKey();
						if (settings.isFreshlyCreated() || catAdapter.getWebCategoryCount() == 0 || !hasActivationToken ||
								!settings.getProperty("donesyncing", "false").equals("true")) {
							// has not yet completed initial sync
							msgHandler.sendEmptyMessage(1);
						} else {
							// The splash screen stays up for one second before SendEmptyRunnable
							// continues the start.
							setContentView(R.layout.splash_screen_rl);
							// bump up count of app runs
							try {
								// Increment both the regular and the stats run counts.
								final AppSettings settings2 = AppSettings.getInstance(this);
								// The counters are stored as strings, so a stored "4" becomes "5".
								// A non-numeric value throws before save runs, so nothing is
								// saved. If only dustats is bad, du has already been set in memory
								// but is not saved.
								settings2.setProperty("du", "" + (Integer.parseInt(settings2.getProperty("du", "0")) + 1));
								settings2.setProperty("dustats", "" + (Integer.parseInt(settings2.getProperty("dustats", "0")) + 1));
								settings2.save(this);
							} catch (NumberFormatException ne) {
								Log.e("ub", "MainActivity run(): " + ne);
							}
							
							final SendEmptyRunnable sendEmptyRunnable = new SendEmptyRunnable(this, msgHandler); 
							new Handler().postDelayed(sendEmptyRunnable, 1000);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Determines whether or not we should show preview dialog or alert dialog.
	 */
	protected final void showPreview()
	{
		final AppSettings settings = AppSettings.getInstance(this);
		// Offline (network type -1) shows the no-connection dialog. It still continues into init
		// when an activation key and web categories already exist from an earlier sync.
		if (getNetworkType(this) == -1) {
			final Dialog dialog = buildNoConnectionDialog(this, null, true);
			dialog.show();

			final CategoryListAdapter catAdapter = new CategoryAdapter(this);
			if (settings.hasActivationKey() && catAdapter.getWebCategoryCount() > 0) {
				init(); // continue with the normal start when the initial sync has completed
			}

		} else {
			final boolean tablet = isTabletFlag();
			// Online, the preview layout is shown with its progress wheel visible while
			// InAppBilling fetches the in-app actions. PreviewHandler receives the fetch result
			// together with the views and settings it updates.
			final RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(tablet ? R.layout.preview_dialog_rl_tab : R.layout.preview_dialog_rl, null);
			rl.setBackgroundResource(R.drawable.bg_preview_dialog_repeat);
			final RelativeLayout progress_wheel_rl = (RelativeLayout)rl.findViewById(R.id.progress_wheel_rl);
			progress_wheel_rl.setVisibility(View.VISIBLE);

			final TextView tv = (TextView) rl.findViewById(R.id.tv);
			final Handler previewHandler = new Handler(new PreviewHandler(this, progress_wheel_rl, rl, settings, tv));
			final String productNameStr = getString(R.string.full_app_name);
			// The FULL_APP_NAME placeholder in the message is replaced with the full app name
			// string.
			tv.setText(getString(R.string.preview_message).replace("FULL_APP_NAME", productNameStr));
			setContentView(rl);
			InAppBilling.fetchInAppActions(this, previewHandler);		
		}
	}

	/**
	 * A purchase or activation failed; hides any progress shown, the caller shows the notice.
	 */
	final void onInAppError()
	{
		// findViewById returns null when the current content view has no progress wheel, and then
		// the call does nothing.
		final View progressWheel = findViewById(R.id.progress_wheel_rl);
		if (progressWheel != null) {
			progressWheel.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the activation page once, or the no-connection dialog when offline.
	 */
	static void showActivationDialog(MainActivity activity, UBActivity ubActivity)
	{
		// The flag is set before the network check, so an offline attempt also uses up the single
		// showing.
		if (!activity.dialogShown) {
			activity.dialogShown = true;
			if (getNetworkType(ubActivity) == -1) {
				buildNoConnectionDialog(ubActivity, null, true).show();
			} else {
				final String activateUrl = AppSettings.getInstance(ubActivity).getProperty("PRE_KEY_ACTIVATE_URL");
				final boolean tablet = ubActivity.isTabletFlag();
				final Dialog dialog;
				// Phones get the large dialog style and a full-screen window; tablets get a plain
				// dialog at its default size.
				if (tablet) {
					dialog = new Dialog(ubActivity);
				} else {
					dialog = new Dialog(ubActivity, R.style.large_dialog_style);
				}
				// ActivationDialogCallback receives SignInWebView's messages along with the
				// dialog, and the cancel listener gets both activities.
				final Handler activationHandler = new Handler(new ActivationDialogCallback(activity, ubActivity, dialog));
				// The page starts loading as the view is built.
				final SignInWebView pageLoader = new SignInWebView(ubActivity, activateUrl, activationHandler, 0);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(pageLoader.getLayout());
				dialog.setOnCancelListener(new ActivationCancelListener(activity, ubActivity));
				if (!tablet) {
					final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.MATCH_PARENT;
					dialog.getWindow().setAttributes(params);
				}
				try {
					dialog.show();
				} catch (SQLiteException e) {
				}
			}
		}
	}

	@Override
	protected final void init()
	{
		final AppSettings settings = AppSettings.getInstance(this);
		final String activationToken = settings.getActivationKey();

		// When isCategoryPageAllowed reports a single category, no list is built. The first
		// category opens at once in the tablet or phone index activity.
		final boolean isSingleCategory = isCategoryPageAllowed(this, true);
		Log.i("ub", "isSingleChannel: " + isSingleCategory);

		if (isSingleCategory) {
			final CategoriesDatabase catsDb = CategoriesDatabase.getInstance(this);
			final ContentCategory category = catsDb.getFirstCategory(0); 

			// Pushing to receipient activity
			final Intent launchIntent = new Intent();
			final Class<?> cls = isTabletFlag() ? IndexAndRecActivity.class : IndexActivity.class; 
			launchIntent.setClass(this, cls);
			launchIntent.putExtra(ExtraKey.category.name(), category);
			startActivityForResult(launchIntent, 0);

		} else {
			final boolean tablet = isTabletFlag();
			// Tablets use the relative layout with the favorites panel; phones use the linear
			// category list.
			final int catListId = tablet ? R.layout.main_activity_rl_tab : R.layout.main_activity_ll;
			setContentView(catListId);
			((Button)findViewById(R.id.sync_b)).setOnClickListener(new MainClickListener(this));
			Button searchB = (Button)findViewById(R.id.search_b);
			searchB.setOnClickListener(new SearchClickListener(this));
			if (tablet) {
				// Runs after setContentView because it looks up cats_list_rl in the layout just
				// set.
				layoutCatsList();
				final RelativeLayout favoritesAndHistoryRl = (RelativeLayout) findViewById(R.id.favs_and_history_container_rl);
				// The favorites panel sends record clicks, view-all and MEDLINE clicks to separate
				// handlers keyed by PanelAction.
				final HashMap<PanelAction, Handler> actions = new HashMap<PanelAction, Handler>();
				actions.put(PanelAction.rec_click, new Handler(new RecordResultCallback(this)));
				actions.put(PanelAction.view_all, new Handler(new CategoryCallback(this)));
				actions.put(PanelAction.medline_click, new Handler(new MedlineSearchHandler(this)));
				favoritesView = new FavoritesView(this, favoritesAndHistoryRl, actions);
				favoritesView.load(this, null);
		        final FavoritesSync favSync = FavoritesSync.getInstance(this);
		        // A favorites sync starts in the background, and MainRefreshHandler receives its
		        // result.
		        favSync.syncAsync(new Handler(new MainRefreshHandler(this)));
		        
		        // The info page loads only when an activation key is stored. activationToken must
		        // be non-null here, since length() is called on it.
		        if (activationToken.length() > 0) {
		        	final String creatorId = AppSettings.getCreatorId(this);
		        	final String medLocale = getString(R.string.country_code);
		        	String medLang
		        	 ;
		        	// The country code resource picks the page language: uk gives en-GB, fr gives
		        	// fr, zh gives zh-Hans, and anything else gives en.
		        	if (medLocale.equals("uk")) {
		        		medLang = "en-GB";
		        	} else if (medLocale.equals("fr")) {
		        		medLang = "fr";
		        	} else if (medLocale.equals("zh")) {
		        		medLang = "zh-Hans";
		        	} else {
		        		medLang = "en";
		        	}
					// The page address carries the activation key, creator id, platform and
					// language as query parameters.
					final String infoPage = "https://www.app-messages.example/messages/transmissions?id=" + activationToken + "&cid=" + creatorId  + "&pl=antab" + "&lg=" + medLang;
					new ContentPageHelper(this, (WebView)findViewById(R.id.app_info_wv), 
							(TextView)findViewById(R.id.app_info_no_data_tv), null, infoPage);
		        }
			} else {
				// On phones the category list replaces whatever cats_rl holds, and search is
				// enabled only when the list has categories.
				final RelativeLayout catsRlv = (RelativeLayout) findViewById(R.id.cats_rl);
				if (catsRlv != null) {
					final View catsListView = new CategoryListView(this,
							new Handler(new CategoryOpenHandler(this)));
					catsRlv.removeAllViews();
					catsRlv.addView(catsListView);
					final Button searchButton = (Button)findViewById(R.id.search_b);
					searchButton.setEnabled(((CategoryListView)catsListView).hasCategories());
				}

			}

		}
		// A launch from the search widget (its action) opens the search screen in widget search mode.
		if (ExtraKey.widget_search.name().equals(getIntent().getAction())) {
			// Clearing the action stops the search screen from opening again when init runs a
			// second time with the same intent, as it does after a preview_syncing result.
			getIntent().setAction(null);
			startActivityForResult(new Intent(this, SearchActivity.class).putExtra(ExtraKey.widget_search.name(), true), 0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int _id)
	{
		Dialog dialog;
		// The int id is a DialogId ordinal. Only search is built here; every other id goes to the
		// superclass.
		switch (DialogId.values()[_id]) {
		case search:
			
			final LinearLayout searchViewLl = (LinearLayout) getLayoutInflater().inflate(R.layout.search_view_ll_tab, null); 
			final LinearLayout searchFilterLl = (LinearLayout) getLayoutInflater().inflate(R.layout.search_filter_ll_tab, null); 
			dialog = new Dialog(this, R.style.right_arrow_dialog_style);
			final boolean allCategories = false;

			searchView = new SearchView(this, searchViewLl, searchFilterLl, null, new Handler(new RecordOpenHandler(this, dialog)), allCategories);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(searchView);
			dialog.setCanceledOnTouchOutside(true);
			
			final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // dp is the density scale against the 160 dpi baseline. At 320 dpi it is 2, which
            // gives a 640 by 800 px window placed 20 px from the right edge and 74 px from the
            // top.
            final float dp = metrics.densityDpi / 160.0f;  

            // The size follows densityDpi directly, about two by two and a half inches of screen
            // at any density.
            params.width = metrics.densityDpi * 2;
            params.height = (int) (2.5f * metrics.densityDpi);
            params.x = (int) (10 * dp); // distance from right
            params.y = (int) (37 * dp); // distance from top
			params.dimAmount = .50f;
            // With TOP and RIGHT gravity, x counts from the right edge and y from the top.
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            
            // Assigning flags replaces the window's existing flags rather than adding to them.
            params.flags =  WindowManager.LayoutParams.FLAG_DIM_BEHIND | 
                       WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			dialog.getWindow().setAttributes(params);
			
			// The keyboard shows as soon as the dialog opens.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			
			break;
		default:
			dialog = super.onCreateDialog(_id);
			break;
		}
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// In the MEDLINE inventory this activity only launches MedlineActivity, so any result
		// finishes it. A reset_app extra also relaunches the app from its launch intent.
		final String inventoryId = AppSettings.getInstance(this).getProperty("inventory_id", getString(R.string.inventory_id));
		if (inventoryId.equals("medl")){
			finish();
			final Bundle bundle = intent != null ? intent.getExtras() : null;

			if (bundle != null) {
				final String resetAppValue = bundle.getString(ExtraKey.reset_app.name()); 
				if (resetAppValue != null
				) {
					final Intent launchIntent2 = getPackageManager().getLaunchIntentForPackage( getPackageName() );
					startActivity(launchIntent2);
				}
			}
			
			return;
		}
		
		// The checks run in order and the first match wins: sync in progress, a null result in
		// single-category mode, voice search, billing, then the returned extras.
		if (AppSettings.getInstance(this).getProperty("syncing", "false").equals("true")) {
			finish();
		} else if (intent == null && isCategoryAllowedCtx(this)) {
			finish(); // going back to a single category.  want to back out to OS, exiting app.
		} else if (requestCode == 15589 && resultCode == RESULT_OK) {
			final ArrayList<String> searchResults = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (searchResults != null && searchResults.size() > 0) {
				searchView.searchFor(searchResults.get(0));
				showDialog(DialogId.search.ordinal()); 
			}
		} else if (!InAppBilling.handleActivityResult(this, requestCode, resultCode, intent, new Handler(new MainActivityCallback(this)))) {
			final Bundle bundle = intent != null ? intent.getExtras() : null;

			if (bundle != null) {
				// A sync_start extra hands off to finishOrSync.
				final String syncStartValue = bundle.getString(ExtraKey.sync_start.name());
				if (syncStartValue != null) {
					finishOrSync(this);
					return;
				}
				final Category category = (Category) bundle.getParcelable(ExtraKey.category.name());
				if (category != null) {
					final Intent launchIntent = new Intent();
					// MEDLINE categories open MedlineActivity; others open the tablet or phone
					// index activity.
					if (category instanceof MedlineCategory) {
						launchIntent.setClass(this, MedlineActivity.class);
					} else {
						launchIntent.setClass(this, isTabletFlag() ? IndexAndRecActivity.class : IndexActivity.class);
					}
					launchIntent.putExtra(ExtraKey.category.name(), category);
					startActivityForResult(launchIntent, 0);
					return;
				}
				
				final InAppAction action = (InAppAction) bundle.getParcelable(ExtraKey.iap_buy.name());
				if (action != null) {
					InAppBilling.startPurchase(this, action, new Handler(new StoreLaunchCallback(this)));
					return;
				}

				// A go_home extra stops here and leaves the current screen as it is.
				final String goHomeValue = bundle.getString(ExtraKey.go_home.name());
				if (goHomeValue != null) {
					return;
				}
				
				final String trialFinishedStr = bundle.getString(ExtraKey.preview_syncing.name());
				// A preview_syncing extra reruns init to build the main screen.
				if (trialFinishedStr != null) {
					init();
					return;
				}
				
				final String gotoFavsHistValue = bundle.getString(ExtraKey.goto_favs_history.name());
				if (gotoFavsHistValue != null) {
					int favsOrHist = bundle.getInt(ExtraKey.favorites_or_history.name());
					final Intent launchIntent2 = new Intent();
					// Tablets show favorites and history in IndexAndRecActivity, phones in
					// FavoritesActivity, and the chosen tab is passed on.
					final Class<?> cls = isTabletFlag() ? IndexAndRecActivity.class : FavoritesActivity.class; 
					launchIntent2.setClass(this, cls);
					launchIntent2.putExtra(ExtraKey.favorites_or_history.name(), favsOrHist);
					startActivityForResult(launchIntent2, 0);
					return;
				}
				final String resetAppValue = bundle.getString(ExtraKey.reset_app.name()); 
				if (resetAppValue != null
				) {
					// A reset_app extra finishes this activity and starts the package's launch
					// intent again.
					finish();
					final Intent launchIntent2 = getPackageManager().getLaunchIntentForPackage( getPackageName() );
					startActivity(launchIntent2);
					return;
				}
			}
			
			// Results with no handled key go to UBActivity.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		final String inventoryId = AppSettings.getInstance(this).getProperty("inventory_id", getString(R.string.inventory_id));
		if (inventoryId.equals("medl")) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle _outState)
	{
		// The extra key keeps the saved bundle non-empty, so the next onCreate takes the
		// restored-state path and posts message 0.
		_outState.putBoolean("beingDestroyed", true);
		super.onSaveInstanceState(_outState);
	}
	
	@Override
	public void onStart() 
	{
		// Favorites reload on every start, so the panel shows changes made while other activities
		// were in front.
		if (favoritesView != null) {
			favoritesView.load(this, null);
		}
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tablets rebuild the category pager, because landscape and portrait use different
		// cell sizes.
		if (isTabletFlag()) {
			layoutCatsList();
		}
	}
	
	/**
	 * Only call if tablet layout.
	 */
	private void layoutCatsList()
	{
		final RelativeLayout catsListRl = (RelativeLayout) findViewById(R.id.cats_list_rl);
		if (catsListRl != null) {
			
			final DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Landscape means the display is wider than it is tall.
			final boolean isLandscape = metrics.heightPixels < metrics.widthPixels;

            final DisplayMetrics metrics2 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics2);
            
            // Cell sizes come from densityDpi. At 160 dpi, landscape gives 32 by 224 px cells and
            // portrait gives 48 by 240 px.
            final int catWidth = isLandscape ? (int) (metrics2.densityDpi * .2) : (int) (metrics2.densityDpi * .30);
            final int catHeight = isLandscape ? (int) (metrics2.densityDpi * 1.4) : (int) (metrics2.densityDpi * 1.5);
			
            final RelativeLayout tabletCatsRl = (RelativeLayout) getLayoutInflater().inflate(R.layout.cats_tablet_list_rl, null);
            final RelativeLayout catsListInnerRl = (RelativeLayout) tabletCatsRl.findViewById(R.id.cats_list_inner_rl);
            final RelativeLayout.LayoutParams catsParams = new RelativeLayout.LayoutParams(
            		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            catsParams.addRule(RelativeLayout.CENTER_VERTICAL);
            catsListInnerRl.removeAllViews();
            // The pager is rebuilt on every call; isPaged then decides whether search is enabled
            // and whether the window goes full screen.
            final CatsPageControl catsRlv = new CatsPageControl(this, new Handler(new CategoryLaunchHandler(this)), catHeight, catWidth);
            catsListInnerRl.addView(catsRlv, catsParams);
            
			final boolean hasCategories = catsRlv.isPaged();
			final Button searchButton = (Button)findViewById(R.id.search_b);
			searchButton.setEnabled(hasCategories);
			
			if (hasCategories) { 
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			// The outer container holds the pager at exactly catHeight.
			catsListRl.removeAllViews();
			catsListRl.addView(tabletCatsRl, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, catHeight));

		}
	}	
}
