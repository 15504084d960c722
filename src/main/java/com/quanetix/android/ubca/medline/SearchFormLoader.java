package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

/**
 * Kicks off request/load of search form data
 */
public final class SearchFormLoader implements Runnable {

	private Handler webHandler;
	private Handler checkHandler;
	private UBActivity activity;
	private Handler resultHandler;
	SearchFormData[] searchForms;
	private MedlineCategory category;

	public SearchFormLoader(UBActivity act, MedlineCategory cat, Handler handler) {
		activity = act;
		category = cat;
		resultHandler = handler;
		webHandler = new Handler(new SearchFormsResponseHandler(this, act, handler));
		checkHandler = new Handler(new SearchFormVersionHandler(this, act));
	}

	/**
	 * Send request to server
	 * @param activity
	 * @param category
	 * @param handler
	 */
	private static void requestSearchForms(final UBActivity activity, final MedlineCategory category, final Handler handler)
	{
		// Nothing is requested without a network; the handler then gets an empty message, as for
		// an empty reply.
		int networkCode = UBActivity.getNetworkType(activity);

		// -1 means no network is available
		if (networkCode != -1)
		{
			String key = AppSettings.getInstance(activity).getActivationKey();

			String country = activity.getString(R.string.country_code);
			String platform = UBActivity.getAntabTag(activity.isTabletFlag());
			String creatorId = AppSettings.getCreatorId(activity);

			// The query carries the activation key, country, platform and creator id; values are
			// appended as they are, and only the platform is encoded here.
			String url = category.getApiBaseUrl() + "msfapi?form-type=all"
				+ "&ck=" + key + "&ln=" + country
				+ "&pl=" + platform
				+ "&cid=" + creatorId;

			HttpUtil.runInBackground(activity, url, handler);
		}
		else
		{
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Check local storage for forms
	 * @param name - Form name
	 */
	private static String getSearchFormJson(UBActivity activity, String name)
	{
		// Rejects a null or empty name before touching the database.
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("getSearchFormJSONFromWeb invalid formName '" + name + "'");
		}
		SearchFormData data = (SearchFormData) 
			 MedlineDatabase.getInstance(activity).load(SavableType.search_form, name, false);
	
		return (data != null ? data.serialize() : null);
	} 
	
	
	
	@Override
	public void run() {
		
		// Slot 0 holds the classic form and slot 1 the clinical form; the response handlers fill
		// the same slots.
		searchForms = new SearchFormData[2];
		
		//Check database for data first
		String classicFormJson = getSearchFormJson(activity, "medl-classic");
		String clinicalFormJson = getSearchFormJson(activity, "medl-clinical");
		
		//OK, user doesn't have BOTH forms locally. We have to load.
		if (classicFormJson == null || classicFormJson.length() == 0
			|| clinicalFormJson == null || clinicalFormJson.length() == 0) 
		{
			requestSearchForms(activity, category, webHandler);
		} else {
			//Forms are in local storage, fire off request that will compare local version with server
			searchForms[0] = new SearchFormData("medl-classic", classicFormJson);
			searchForms[1] = new SearchFormData("medl-clinical", clinicalFormJson);
			//Check web in a moment
			requestSearchForms(activity, category, checkHandler);
			//Tell them what's in memory now, since we can render it
			Message msg = new Message();
			msg.obj = searchForms;
			resultHandler.sendMessage(msg);
		}
		
	}

}
