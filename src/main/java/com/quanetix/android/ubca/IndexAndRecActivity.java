/*
 * Sets up the screen from its launch intent. onCreate reads the category, record, top-back flag
 * and favorites/history type, falls back to a favorites, history or record category, then calls
 * init and either shows the record or opens the index panel. init inflates a fresh layout on every
 * call and moves the existing RecordView, IndexPanel and GraspStudyController into it instead of
 * recreating them. Views report back through Handlers that wrap small callback classes holding
 * this activity, and the back key is shared between the open panel and the record history.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.adapter.RecordListModel;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.view.IndexPanel;
import com.quanetix.android.ubca.view.GraspStudyController;
import com.quanetix.android.ubca.view.MediaPlayerHelper;
import com.quanetix.android.ubca.view.PanelListType;
import com.quanetix.android.ubca.view.RecordView;
import com.quanetix.android.ubca.view.SearchView;

import java.util.ArrayList;

/**
 * Tablet two-pane screen: the index panel of a category (or favorites/history) beside the record
 * view. In deck mode (a GraspCategory) the record area holds the flash-card study view.
 */
public class IndexAndRecActivity extends UBActivity {

	/**
	 * Created on the first init and reused afterwards; stays null when the intent had no extras,
	 * because init then never runs.
	 */
	RecordView recordView = null;
	IndexPanel indexPanel = null;
	/**
	 * Only created when the category is a GraspCategory.
	 */
	GraspStudyController deckController = null;
	/**
	 * Both are set in onCreateDialog for the search dialog and replaced whenever that dialog is
	 * built again.
	 */
	SearchView searchPanel = null;
	EditText searchField = null;
	Dialog glimpseDialog = null;

	boolean enableTopBack = false;
	boolean fromIndexSearch = false;
	boolean refreshNeeded = false;

	/**
	 * Category shown by the panel; may stay null if the extras name neither a category, a list
	 * type nor a record.
	 */
	private Category category = null;
	/**
	 * Non-null only when the favorites_or_history extra was present; displayRecording tests it.
	 */
	private PanelListType listType = null;

	/* handlers */
	Handler uiHandler = new Handler(new LinkClickHandler(this));
	private Handler sectionsHandler = new Handler(new SectionsHandler(this));

	/**
	 * Shows the section picker; the tapped position is the section id.
	 */
	static void showSections(IndexAndRecActivity activity, String[] sections) {
		Dialog dialog = new Dialog(activity, R.style.heading_dialog_style);
		ListView lv = new ListView(activity);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, sections));
		lv.setOnItemClickListener(new IndexItemClickListener(activity, dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(lv);
		// A tap outside cancels the picker without choosing a section.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Shows the records linked from the current one.
	 */
	static void showCrossLinks(IndexAndRecActivity activity, ArrayList<Parcelable> crosslinks) {
		Dialog dialog = new Dialog(activity, R.style.heading_dialog_style);
		ListView lv = new ListView(activity);
		RecordListModel model = new RecordListModel(activity);
		model.restoreRecords(crosslinks);
		lv.setAdapter(model);
		lv.setOnItemClickListener(new RecordItemClickListener(activity, dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(lv);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Keeps the index panel on the category of the record on display; a null category leaves it,
	 * and so does a favorites or history screen, whose list stays beside the record shown from it.
	 */
	void displayRecording(Category recordCategory, PanelListType type) {
		if (recordCategory != null && indexPanel != null && listType == null)
			indexPanel.setCategory(recordCategory, type);
	}

	/**
	 * Plays audio or video in a dialog; the player stops when the dialog closes.
	 */
	void playMedia(String url) {
		MediaPlayerHelper helper = new MediaPlayerHelper(this, url);
		Dialog dialog = new Dialog(this, R.style.no_heading_dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(helper.getLayout());
		dialog.setCanceledOnTouchOutside(true);
		// The dismiss listener receives the helper, which is how the player gets stopped on close.
		dialog.setOnDismissListener(new DialogDismissListener(this, helper));
		dialog.show();
	}

	void refreshOptionsMenu() {
		// Makes the platform rebuild the options menu the next time it is prepared, so menu items
		// can follow state changes.
		invalidateOptionsMenu();
	}

	void setRecordTitle(String title) {
		TextView titleTV = (TextView)findViewById(R.id.record_title_tv);
		// The title view may be absent from the inflated layout, in which case the title is
		// dropped.
		if (titleTV != null)
			titleTV.setText(title);
	}

	/**
	 * Set initial view; the panel, record view and deck controller are kept across rebuilds.
	 */
	@Override
	protected final void init() {
		LayoutInflater lif = getLayoutInflater();
		// A new layout is inflated on every call, so every view looked up below belongs to this
		// fresh tree.
		RelativeLayout rl = (RelativeLayout)lif.inflate(R.layout.index_and_rec_rl_tab, null);
		setContentView(rl);

		RelativeLayout recordLayout = (RelativeLayout)rl.findViewById(R.id.record_layout);
		// The first call builds the record view; later calls hand the existing one the new
		// record_layout instead of creating another.
		if (recordView == null)
			recordView = new RecordView(this, recordLayout, uiHandler, sectionsHandler);
		else
			recordView.attachLayout(recordLayout);
		recordView.registerContextMenu(this);

		// Tested after onCreate has set category, so the deck area only appears for decks.
		if (category instanceof GraspCategory) {
			RelativeLayout studyLayout = (RelativeLayout)rl.findViewById(R.id.grasp_study_container_rl);
			studyLayout.setVisibility(View.VISIBLE);
			// The first deck init builds the controller; rebuilds pass the new container and the
			// current layout mode to the existing one.
			if (deckController == null)
				deckController = new GraspStudyController(this, (GraspCategory)category, studyLayout,
						uiHandler, new Handler(new PageIndexHandler(this)));
			else
				deckController.setupLayout(studyLayout, RecordView.getLayoutMode(this));
		}

		// On rebuilds the existing panel is detached from its old parent before being added again,
		// since a View can have only one parent and addView would otherwise throw
		// IllegalStateException.
		if (indexPanel == null) {
			indexPanel = new IndexPanel(category, this,
					new Handler(new SearchSubmitHandler(this)),
					new Handler(new JournalSaveHandler(this)),
					new Handler(new RecordSaveHandler(this)),
					new Handler(new MedlineOpenHandler(this)),
					new Handler(new FavoriteStateHandler(this)),
					new Handler(new DeckInfoHandler(this)),
					listType, null);
		} else {
			((RelativeLayout)indexPanel.getParent()).removeView(indexPanel);
			indexPanel.updateForActivity(this);
		}
		RelativeLayout panelLayout = (RelativeLayout)rl.findViewById(R.id.index_panel_rl);
		panelLayout.addView(indexPanel, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		/* in landscape the panel stays open beside the record */
		if (isLandscape(this)) {
			// In landscape the record area is pushed right by twice the density value in pixels,
			// e.g. 640 px on a 320 dpi screen, leaving room for the panel.
			DisplayMetrics dm = getDisplayMetrics(this);
			((RelativeLayout.LayoutParams)recordLayout.getLayoutParams()).leftMargin = dm.densityDpi * 2;
		}

		((Button)findViewById(R.id.home_b)).setOnClickListener(new HomeButtonListener(this));
		((Button)findViewById(R.id.back_b)).setOnClickListener(new BackButtonListener(this));
		((Button)findViewById(R.id.forward_b)).setOnClickListener(new ForwardButtonListener(this));
		((Button)findViewById(R.id.search_b)).setOnClickListener(new SearchButtonListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the finished activity returned no intent.
		Bundle extras = (data != null) ? data.getExtras() : null;

		// A returned record replaces the one on display.
		Record r = (extras != null) ? (Record)extras.get(ExtraKey.record.name()) : null;
		// Anything without a record, including a cancelled result, is left to UBActivity's
		// handling.
		if (r != null)
			recordView.showRecord(r);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called instead of a restart only for changes this activity handles itself; init then
		// rebuilds the layout around the kept views.
		super.onConfigurationChanged(newConfig);

		/* the layout has changed, so rebuild the view */
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before init, because requesting a window feature after setContentView throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		// Without extras nothing is initialised: no layout is set and the panel and record view
		// stay null.
		if (extras != null) {
			category = (Category)extras.get(ExtraKey.category.name());
			Record record = (Record)extras.get(ExtraKey.record.name());
			enableTopBack = extras.getBoolean(ExtraKey.enable_top_back.name(), false);
			if (extras.containsKey(ExtraKey.favorites_or_history.name())) {
				// The int extra is an ordinal of PanelListType; an out-of-range value throws
				// ArrayIndexOutOfBoundsException.
				listType = PanelListType.values()[extras.getInt(ExtraKey.favorites_or_history.name())];
				// An explicit category wins; otherwise favorites gets a FavoritesCategory and any
				// other list type a HistoryCategory.
				if (category == null)
					category = (listType == PanelListType.favorites) ?
							new FavoritesCategory(this) : new HistoryCategory(this);
			}
			// Last fallback: the record's own category, looked up only when nothing above set one.
			if (category == null && record != null)
				category = record.getCategory(this);

			// Runs only after category and listType are final, since init reads both to build the
			// panel and deck area.
			init();

			// Without a record to show, the index starts open.
			if (record != null)
				recordView.showRecord(record);
			else
				indexPanel.setPanelOpen(true, false);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		// The dialog id is used as an ordinal of DialogId, so ids must match that enum's order.
		switch (DialogId.values()[id]) {
			case search:
				LinearLayout searchViewLl = (LinearLayout)getLayoutInflater().inflate(R.layout.search_view_ll_tab, null);
				LinearLayout searchFilterLl = (LinearLayout)getLayoutInflater().inflate(R.layout.search_filter_ll_tab, null);
				ret = new Dialog(this, R.style.right_arrow_dialog_style);
				searchPanel = new SearchView(this, searchViewLl, searchFilterLl, null,
						new Handler(new SearchResultHandler(this)), false);
				searchField = (EditText)searchViewLl.findViewById(R.id.search_et);
				ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ret.setContentView(searchPanel);
				ret.setCanceledOnTouchOutside(true);
				break;
			default:
				// Every other id is left to UBActivity.
				ret = super.onCreateDialog(id);
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the open index panel first, then the record history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// navigateBack returning false lets the key fall through to the record history.
			if (indexPanel != null && indexPanel.isOpen() && indexPanel.navigateBack())
				return true;
			if (recordView != null && recordView.canGoBack()) {
				recordView.goBack();
				return true;
			}
		}
		// When neither step applies, or for any other key, the inherited handling runs.
		return super.onKeyDown(keyCode, event);
	}
}
