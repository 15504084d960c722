/*
 * Parses a JSON response for its TITLE field and forwards the title to the given handler, or an
 * empty string when parsing fails.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class TitleParseCallback implements Handler.Callback
{
	private Handler handler;
	
	TitleParseCallback(Handler handler) {
		this.handler = handler;
	}
	
	@Override
    public final boolean handleMessage(Message msg)
    {
		String title = null;
		
    	String json = (String) msg.obj;
    	// A null or empty response forwards nothing, so the receiving handler gets no message at
    	// all.
    	if (json != null && json.length() > 0) {
			try {
				JSONObject obj = new JSONObject(json);
				title = obj.getString("TITLE");
				
				Message m = new Message();
				m.obj = title;
				this.handler.sendMessage(m);
			} catch (JSONException e) {
				// send back an empty title
				Message m = new Message();
				m.obj = "";
				this.handler.sendMessage(m);
			}
    	}

		return false;
    }
}
