package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;

/**
 * This extension of RelativeLayout creates both the Classic and Clinical forms
 * for search, plus the favorites panel, and shows them in a ViewFlipper.
 * It listens for changes to the mode radio button group and displays
 * the corresponding page in the viewFlipper.
 * When enabled, it also contains an About screen.
 * 
 *
 */
public final class MedlineSearchView extends RelativeLayout {

	MedlineCategory category;
	
	RelativeLayout topBar;
	
	FavoritesPanel banner;

	RadioGroup leftRadioGroup;
	private RadioGroup modeRadioGroup;
	boolean aboutEnabled;
	
	MedlineSearchForm classicForm;
	MedlineSearchForm clinicalForm;

	ViewFlipper viewFlipper;
	RelativeLayout aboutView = null;
	boolean aboutVisible = false;
	/**
	 * Page index inside viewFlipper: 0 classic form, 1 clinical form, 2 favorites panel, matching
	 * the order the callback adds them.
	 */
	int currentPage = 0;	//Default search form shown
	Handler resultHandler;
	Handler homeHandler;
	
	/**
	 * Stays -1 until layoutViews picks the radio set, and SearchModeChangeListener ignores changes
	 * while it is -1.
	 */
	int classicRadioId = -1;
	int clinicalRadioId = -1;
	int favoritesRadioId = -1;
	/**
	 * Shared by every instance, so the labels last written by any view's load callback are the
	 * ones returned.
	 */
	static SparseArray labels = new SparseArray();

	/**
	 * Constructor
	 */
	public MedlineSearchView(UBActivity activity, MedlineCategory medlCategory,
			Handler resultHandler, final Handler doneHandler, Handler homeHandler) {
		// Children are only the progress bar until the background load returns; the other fields
		// stay null until then.
		super(activity);
		this.category = medlCategory;
		this.resultHandler = resultHandler;
		this.homeHandler = homeHandler;
		
		aboutEnabled = UBActivity.isMedlineInventory(activity);
		
		setBackgroundResource(R.drawable.bg_medline_search_repeat);
		LayoutInflater inflater = activity.getLayoutInflater();
		
		/**
		 * Add progress bar in a LinearLayout, shown while SearchFormData[] is loading
		 */
		LinearLayout progressBarLayout = (LinearLayout)inflater.inflate(R.layout.inverse_prog_bar, null);
		// Removed by removeAllViews in layoutViews once the forms exist.
		this.addView(progressBarLayout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		/**
		 * Load SearchFormData in background and create forms on return.
		 */
		Handler searchFormHandler = new Handler(new SearchFormLoadCallback(this, inflater, activity, resultHandler, doneHandler));

		// Loading runs off the UI thread; searchFormHandler was created on this thread, so the
		// callback that builds views runs back here.
		Thread setupThread = new Thread(new SearchFormLoader(activity, medlCategory, searchFormHandler));
		setupThread.start();
	}
	

	
	/**
	 * Returns null for an index the load callback has not stored; only 0 (classic) and 1
	 * (clinical) are ever put, after both forms are built.
	 */
	public static String getLabel(int index) {
		return (String)labels.get(index);
	}
	
	/**
	 * Hides the banner if it's visible.
	 */
	public boolean onBackPressed() {
		if (banner != null) {
			return banner.hideIfVisible();
		}
		return false;
	}
	
	/**
	 * Performs a click on the "About" button if it is available.
	 */
	public void openAbout() {
		if (aboutEnabled) {
			Button button = (Button) findViewById(R.id.about_b);
			if (button != null) {
				button.performClick();
			}
		}
	}
	
	/**
	 * Applies the search parameters from a SearchData object.
	 * Sets the form mode correctly, checks the radio button corresponding
	 * to the correct form, then sets the fields appropriately.
	 * 
	 * @param searchData
	 */
	public void applySearch(SearchData searchData) {

		//Check to see if we need to change context before setting the fields
		int pos = searchData.getPosition();
		// Position -1 keeps the current page; checking a radio fires the change listener, which
		// flips the page before activeForm is read.
		if (pos != -1) {
			checkModeRadio(pos);
		}
		
		MedlineSearchForm activeForm = activeForm();
		
		if (activeForm != null) {
			activeForm.restore(searchData);
		}
	}
	
	public void setQuery(String query) {
		
		MedlineSearchForm activeForm = activeForm();
		
		if (activeForm != null) {
			activeForm.setFirstValue(query);
		}
	}
	
	/**
	 * @return the currently visible MedlineSearchForm
	 * which may or may not be the default.
	 */
	private MedlineSearchForm activeForm() {
		
		MedlineSearchForm activeForm = null;
		
		// Page 2 (favorites) has no form, so callers get null and skip the update.
		switch (currentPage) {
			case 0:
				activeForm = classicForm;
				break;
			case 1:
				activeForm = clinicalForm;
				break;
		}
		
		return activeForm;
	}
	
	private void checkModeRadio(int pos) {
		switch (pos) {
			case 0:
				modeRadioGroup.check(classicRadioId);
				break;
			case 1:
				modeRadioGroup.check(clinicalRadioId);
				break;
			case 2:
				modeRadioGroup.check(favoritesRadioId);
				break;
			// Any unknown position falls back to the classic form.
			default:
				modeRadioGroup.check(classicRadioId);
				break;
		}
	}

	/**
	 * Adjusts the layout depending on the device type and orientation.
	 */
	public void layoutViews(UBActivity activity) {

		// Called again on orientation change; removing first stops the same views being added
		// twice.
		this.removeAllViews();
		
		//Layout Left panel and View Flipper

		RelativeLayout.LayoutParams leftPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		leftPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(leftRadioGroup, leftPanelParams);
		
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(topBar, topBarParams);

		RelativeLayout.LayoutParams viewFlipperParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// BELOW and RIGHT_OF need topBar and leftRadioGroup to have ids, set by the load callback.
		viewFlipperParams.addRule(RelativeLayout.BELOW, topBar.getId());
		viewFlipperParams.addRule(RelativeLayout.RIGHT_OF, leftRadioGroup.getId());
		this.addView(viewFlipper, viewFlipperParams);
		

		//TODO cache these references so findViewById is not called everytime
		RadioGroup tabRadioGroup = (RadioGroup) topBar.findViewById(R.id.search_form_buttons_rg_tab);
		RadioGroup buttonRadioGroup = (RadioGroup) topBar.findViewById(R.id.search_form_buttons_rg);
		
		boolean tabletFlag = activity.isTabletFlag();

		classicRadioId = R.id.classic_search_rb;
		clinicalRadioId = R.id.clinical_search_rb;
		favoritesRadioId = R.id.show_favorites_rb;

		//Determine the correct display mode
		if (tabletFlag || !UBActivity.isLandscape(activity)) {
			if (tabletFlag) {
				//Tablet does not use the buttons
				buttonRadioGroup.setVisibility(View.GONE);
				tabRadioGroup.setVisibility(View.VISIBLE);
				
				classicRadioId = R.id.classic_search_rb_tab;
				clinicalRadioId = R.id.clinical_search_rb_tab;
				favoritesRadioId = R.id.show_favorites_rb_tab;
				modeRadioGroup = tabRadioGroup;
			} else {
				buttonRadioGroup.setVisibility(View.VISIBLE);
				tabRadioGroup.setVisibility(View.GONE);
				modeRadioGroup = buttonRadioGroup;
			}
			
			leftRadioGroup.setVisibility(View.GONE);
			
		} else {
			//Display in landscape mode even though not on a tablet
			tabRadioGroup.setVisibility(View.GONE);
			buttonRadioGroup.setVisibility(View.GONE);
			modeRadioGroup = leftRadioGroup;
			leftRadioGroup.setVisibility(View.VISIBLE);
		}
		
		// Runs before the listener is attached, so re-checking the stored page does not flip the
		// flipper.
		checkModeRadio(currentPage);
		
		modeRadioGroup.setOnCheckedChangeListener(new SearchModeChangeListener(this, activity));
		
		// Looked up by the phone id even on tablets and in landscape.
		RadioButton showFavoritesButton = (RadioButton) findViewById(R.id.show_favorites_rb);
		showFavoritesButton.setOnClickListener(new ShowFavoritesClickListener(this));
		
		Button aboutButton = (Button) findViewById(R.id.about_b);
		Button homeButton = (Button) findViewById(R.id.home_b);
		
		if (aboutEnabled) {
			homeButton.setVisibility(View.GONE);
			aboutButton.setVisibility(View.VISIBLE);
			aboutButton.setOnClickListener(new AboutToggleClickListener(this, activity));		
		} else {
			aboutButton.setVisibility(View.GONE);
			// Home is shown only on phones when About is disabled.
			if (!activity.isTabletFlag()) {
				homeButton.setVisibility(View.VISIBLE);
				homeButton.setOnClickListener(new HomeClickListener2(this));
			} else {
				homeButton.setVisibility(View.GONE);
			}
		}

		Button recentlyViewedButton = (Button) findViewById(R.id.recent_b);
		MedlineDatabase db = MedlineDatabase.getInstance(activity);
		// Counts recent items each time the layout is rebuilt, so the button hides when there are
		// none.
		boolean hasRecentItems = db.getRecentCount(false) > 0;
		recentlyViewedButton.setVisibility(hasRecentItems ? View.VISIBLE : View.GONE);
		recentlyViewedButton.setOnClickListener(new RecentViewedClickListener(this, activity));

		// aboutView is re-added last so it sits above the flipper, and aboutVisible keeps the same
		// screen across relayouts.
		if (aboutView != null) {
			this.addView(aboutView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			if (aboutVisible) {
				viewFlipper.setVisibility(View.GONE);
				aboutView.setVisibility(View.VISIBLE);
			} else {
				viewFlipper.setVisibility(View.VISIBLE);
				aboutView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Also reloads the favorites banner; the button may be absent before the first layout, hence
	 * the null check.
	 */
	public void refreshRecentButton(UBActivity activity) {
		if (banner != null) {
			banner.reload(activity);
		}
		Button recentlyViewedButton = (Button) findViewById(R.id.recent_b);
		if (recentlyViewedButton != null) {
			MedlineDatabase db = MedlineDatabase.getInstance(activity);
			boolean hasRecentItems = db.getRecentCount(false) > 0;
			recentlyViewedButton.setVisibility(hasRecentItems ? View.VISIBLE : View.GONE);
		}
	}

	

}
