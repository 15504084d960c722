package com.quanetix.android.ubca.medline;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Sends the stored URL on to the client's handler, with "&TITLE=<title>" appended when the title
 * is not empty. The title is URL-encoded.
 */
final class TitledUrlCallback implements Handler.Callback
{
	private WebPanelClient client;
	private String url;
	
	TitledUrlCallback(WebPanelClient client, String url) {
		this.client = client;
		this.url = url;
	}
	
	@Override
    public final boolean handleMessage(Message msg)
    {
    	String title = (String) msg.obj;
    	
    	Message m = new Message();
    	m.obj = new String(this.url + ((title == null || title.length() == 0) ? "" : "&" + CitationField.TITLE.name() + "=" + Uri.encode(title)));
		this.client.handler.sendMessage(m);
		
	    return false;
    }

}
