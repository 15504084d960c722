/*
 * Handles the server's reply to the form check that runs when both search forms are already stored
 * locally. For each JSON object in the reply array, it compares the "version" field with the
 * stored form of the same name and saves the server copy when the two differ. It sends no result
 * message onward.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SearchFormVersionHandler implements Handler.Callback {

	private UBActivity activity;
	
	SearchFormVersionHandler(SearchFormLoader loader, UBActivity act) {
		activity = act;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String jsonStr = (String) msg.obj;
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONArray formArr = new JSONArray(jsonStr);
				
				final int max = formArr.length();
				for (int i=0; i < max; i++) {
					String formCiteStr = ((JSONObject) formArr.get(i)).toString();

					if (formCiteStr != null && formCiteStr.length() > 0) {
						MedlineDatabase db = MedlineDatabase.getInstance(activity);
						String curJson = "";
						
						// Index 1 is the clinical form, and every other index, 0 included, maps to
						// the classic form.
						String name = i == 1 ? "medl-clinical" : "medl-classic"; 
						SearchFormData form = (SearchFormData) db.load(SavableType.search_form, name, false);
						
						if (form != null) {
							curJson = form.serialize();
						}
						
						String curVersion = "";
						// A missing stored form or missing version field leaves an empty string,
						// so a stored "" against a server "3" differs and triggers a save, while
						// two missing versions compare equal and nothing is saved.
						try {
							curVersion = new JSONObject(curJson).getString("version");
						} catch (JSONException e) {
							// just continue and use default values for the
							// version fields
							;
						}

						String versionJson = "";
						try {
							versionJson = new JSONObject(formCiteStr).getString("version");
						} catch (JSONException e) {
							// just continue and use default values for the
							// version fields
							;
						}

						if (!curVersion.equals(versionJson)) {
							// re-load the file and store in medline database
							form = new SearchFormData(name, formCiteStr);
							db.save(form, false);
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
