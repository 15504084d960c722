/*
 * Runs on the handler's thread once the background loader posts its result, and builds the whole
 * search UI from it. It inflates the top bar and left radio group and creates the classic and
 * clinical forms, falling back to an error-title form when either reports an error. It caches
 * their first parameters as labels and fills the view flipper. If About is enabled it builds the
 * About screen and its link rows. Last, it calls layoutViews, signals doneHandler and focuses the
 * classic form.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

final class SearchFormLoadCallback implements Handler.Callback {
	
	private MedlineSearchView medlineView;
	private LayoutInflater inflater;
	private UBActivity activity;
	private Handler searchHandler; 
	private Handler doneHandler;
	
	SearchFormLoadCallback(MedlineSearchView medlineView, LayoutInflater inflater,
			UBActivity activity, Handler searchHandler, Handler doneHandler) {
		this.medlineView = medlineView;
		this.inflater = inflater;
		this.activity = activity;
		this.searchHandler = searchHandler;
		this.doneHandler = doneHandler;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// The loaded data may be null, which the code below treats as no data. Otherwise index 0
		// feeds the classic form and index 1 the clinical form.
		SearchFormData[] searchFormData = (SearchFormData[]) msg.obj;
		
		//Load layouts
		medlineView.topBar = (RelativeLayout)inflater.inflate(R.layout.medline_search_flipper_top_rl, null);
		// layoutViews positions the flipper BELOW the top bar and RIGHT_OF the left group by id,
		// so these inflated views need fixed ids.
		medlineView.topBar.setId(1177);

		medlineView.leftRadioGroup = (RadioGroup)inflater.inflate(R.layout.medline_search_flipper_left_rg, null);
		medlineView.leftRadioGroup.setId(1197);

		ErrorType errorType;

		//Create Classic Form
		medlineView.classicForm = new MedlineSearchForm(activity,
				(searchFormData == null) ? null : searchFormData[0].serialize(),
				searchHandler, 0);
		errorType = medlineView.classicForm.getErrorType();
		// If the form reports any error, it is rebuilt from a one-field JSON object whose title
		// gives the reason, so that slot of the flipper still holds a page.
		if (errorType != ErrorType.none) {
			medlineView.classicForm = new MedlineSearchForm(activity,
				"{\"title\": \"Cannot load search form.  %reason%\"}".replace("%reason%", MedlineSearchForm.errorMessage(errorType)),
				searchHandler, 0);
		}
		
		//Create Clinical Form
		medlineView.clinicalForm = new MedlineSearchForm(activity,
				(searchFormData != null) ? searchFormData[1].serialize() : null,
				searchHandler, 1);
		errorType = medlineView.clinicalForm.getErrorType();
		if (errorType != ErrorType.none) {
			medlineView.clinicalForm = new MedlineSearchForm(activity,
				"{\"title\": \"Cannot load search form.  %reason%\"}".replace("%reason%", MedlineSearchForm.errorMessage(errorType)),
				searchHandler, 1);
		}
		
		//Cache the labels
		MedlineSearchView.labels.put(0, medlineView.classicForm.getFirstParameter());
		MedlineSearchView.labels.put(1, medlineView.clinicalForm.getFirstParameter());
		
		RelativeLayout banner = (RelativeLayout)medlineView.topBar.findViewById(R.id.banner_rl);
		medlineView.banner = new FavoritesPanel(activity, banner, searchHandler);
		
		// Child order matters: classic at 0, clinical at 1 and the favorites panel at 2. These
		// match the currentPage values that SearchModeChangeListener steps through with showNext
		// and showPrevious.
		medlineView.viewFlipper = new ViewFlipper(activity);
		medlineView.viewFlipper.addView(medlineView.classicForm);
		medlineView.viewFlipper.addView(medlineView.clinicalForm);
		medlineView.viewFlipper.addView(medlineView.banner.getRootLayout());
		
		/*
		 * 
		 * About Layout set-up
		 */
		if (medlineView.aboutEnabled) {
			//Set up About View and layout components
			LayoutInflater aboutInflater = activity.getLayoutInflater();
			// The about view starts hidden. layoutViews adds it over the flipper and sets
			// visibility from aboutVisible.
			medlineView.aboutView = (RelativeLayout)aboutInflater.inflate(R.layout.medl_about_rl, null);
			medlineView.aboutView.setVisibility(View.GONE);
			
			//Close button
			Button closeButton = (Button)medlineView.aboutView.findViewById(R.id.close_b);
			closeButton.setOnClickListener(new ExpandClickListener(medlineView));
			
			// The base URL and activation key are read once and captured by each link listener
			// below.
			final AppSettings appSettings = AppSettings.getInstance(activity);
			//Prefix for web links
			final String urlPrefix = appSettings.getBaseUrl(activity);
			
			//Activation Key
			final String akey = appSettings.getActivationKey();
			
			//Row 1
			LinearLayout layout = (LinearLayout)medlineView.aboutView.findViewById(R.id.medl_about_content_ll);
			
			// Every row reuses the same text-and-button layout; only the text resources and the
			// listener differ.
			LinearLayout row = (LinearLayout)aboutInflater.inflate(R.layout.medl_about_tv_and_b, null);
			TextView tv = (TextView)row.findViewById(R.id.tv);
			Button b = (Button)row.findViewById(R.id.b);
			tv.setText(R.string.medl_about_text_1);
			b.setText(R.string.medl_button_text_1);
			b.setOnClickListener(new PublisherSearchClickListener(medlineView, activity));
			layout.addView(row);

			
			//Video Link image
			ImageView img = new ImageView(activity);
			img.setImageResource(R.drawable.img_medl_video_link);
			img.setOnClickListener(new VideoLinkClickListener(medlineView, urlPrefix, akey, activity));
			layout.addView(img);

			
			//Row 2
			
			row = (LinearLayout)aboutInflater.inflate(R.layout.medl_about_tv_and_b, null);
			tv = (TextView)row.findViewById(R.id.tv);
			b = (Button)row.findViewById(R.id.b);
			tv.setText(R.string.medl_about_text_2);
			b.setText(R.string.medl_button_text_2);
			b.setOnClickListener(new LiteratureLinkClickListener(medlineView, urlPrefix, akey, activity));
			layout.addView(row);
			
			//Row 3
			row = (LinearLayout)aboutInflater.inflate(R.layout.medl_about_tv_and_b, null);
			tv = (TextView)row.findViewById(R.id.tv);
			b = (Button)row.findViewById(R.id.b);
			tv.setText(R.string.medl_about_text_3);
			b.setText(R.string.medl_button_text_3);
			b.setOnClickListener(new SupportLinkClickListener(medlineView, urlPrefix, akey, activity));
			layout.addView(row);
			
			//Row 4
			
			row = (LinearLayout)aboutInflater.inflate(R.layout.medl_about_tv_and_b, null);
			tv = (TextView)row.findViewById(R.id.tv);
			b = (Button)row.findViewById(R.id.b);
			// The feedback row shows only its button.
			tv.setVisibility(View.GONE);
			b.setText(R.string.medl_button_text_4);
			b.setOnClickListener(new FeedbackLinkClickListener(medlineView, urlPrefix, akey, activity));
			layout.addView(row);
		}	
		
		//Create the layout
		medlineView.layoutViews(activity);
		
		// Tells the caller the view is ready, after layoutViews has attached everything.
		if (doneHandler != null) {
			doneHandler.sendEmptyMessage(0);
		}
		
		// Focus goes to the classic form, which is the page for the default currentPage of 0.
		medlineView.classicForm.focusRequiredFields();
		
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

}
