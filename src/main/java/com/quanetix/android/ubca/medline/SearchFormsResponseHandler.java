/*
 * Handles the server's form reply when the local forms were missing. Each object in the JSON array
 * is saved as a SearchFormData and placed in the loader's searchForms slot of the same index, and
 * the array is then sent to the result handler. A null or empty reply, which also results when no
 * network is available, sends a message with a null obj instead.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SearchFormsResponseHandler implements Handler.Callback {

	private UBActivity activity;
	private Handler handler;
	private SearchFormLoader owner;
	
	SearchFormsResponseHandler(SearchFormLoader loader, UBActivity act, Handler resultHandler) {
		owner = loader;
		activity = act;
		handler = resultHandler;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String jsonStr = (String) msg.obj;
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONArray formArr = new JSONArray(jsonStr);
				
				final int max = formArr.length();
				for (int i=0; i < max; i++) {
					JSONObject result = (JSONObject) formArr.get(i);
					
					String name = i == 1 ? "medl-clinical" : "medl-classic"; 
					SearchFormData form = new SearchFormData(name, result.toString());
					MedlineDatabase.getInstance(activity).save(form, false);
					owner.searchForms[i] = form;
				}
				//Send results back to caller
				Message resultsMsg = new Message();
				resultsMsg.obj = owner.searchForms;
				handler.sendMessage(resultsMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message resultsMsg = new Message();
			resultsMsg.obj = null;
			handler.sendMessage(resultsMsg);
		}
		return false;
	}

}
