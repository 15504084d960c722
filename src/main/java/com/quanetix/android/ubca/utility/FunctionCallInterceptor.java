/*
 * Bridges a WebView's JavaScript to Android Handlers: page script calls processFormData or
 * processHTML, and the result is posted as a Message whose arg1 carries the caller-chosen
 * messageWhat. The sent flag lets only the first successful delivery through. A page without JSON
 * is reported to errorHandler with the URL and re-arms the flag so a later page can still succeed.
 * setUrl must be called before either method, since both use url.
 */
package com.quanetix.android.ubca.utility;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.sync.ProgressReporter;

/**
 * Receives page data from a WebView and passes the JSON result to a handler,
 * or the URL to an error handler when no JSON is found.
 */
public class FunctionCallInterceptor{
	private String url;
	private Handler handler;
	private Handler errorHandler;
	private int messageWhat;
	private boolean sent = false;
	/**
	 * Extracts JSON data from a javascript function wrapped in HTML
	 * @param data
	 * @return JSON data extracted from the string or null if the HTML doesn't contain JSON
	 */
	public static String extractJson(String data){
		String rs = null;
		// Keeps everything from the first '{' through the last '}', so "cb({"a":1});" yields
		// {"a":1}; the slice is returned unparsed.
		int start = data.indexOf('{');
		int end = data.lastIndexOf('}');
		if(start != -1 && end != -1){
			rs = data.substring(start, end + 1);
		}
		return rs;
	}
	public FunctionCallInterceptor(Handler handler, int handlerMessageWhat, Handler errorHandler){
		// handler receives the result (see processFormData and processHTML)
		// messageWhat is constant used to identify the message to the handler that reacts to it (set arg1 from it)
		// errorHandler receives the URL when the HTML holds no JSON
		this.handler = handler;
		this.messageWhat = handlerMessageWhat;
		this.errorHandler = errorHandler;
	}
	/**
	 * Sets the URL used for form data and passed to the error handler
	 */
	public final void setUrl(String urlIn){
		url = urlIn;
	}
	@android.webkit.JavascriptInterface
	public void processFormData(String data){
		Log.i("jjj", "processFormData, data: " + data);
		// Later calls are ignored once a result has gone out, so the handler sees at most one
		// result per interceptor.
		if(!sent){
			sent = true;
			// The form fields are appended to url as a query string and passed to
			// HttpUtil.readUrl; its return value is sent as-is, whatever it holds.
			String rs = HttpUtil.readUrl((ProgressReporter) null, url + "?" + data);
			Message m = new Message();
			m.obj = rs;
			// The receiver tells messages apart by arg1, not by the Message's what field.
			m.arg1 = messageWhat;
			handler.sendMessage(m);
		}
	}
	@android.webkit.JavascriptInterface
	public void processHTML(final String html){
		Log.i("jjj", "processHTML, html: " + html);
		if(!sent){
			sent = true;
			// special case, page displays JSON data - we can process that
			String rs = extractJson(html);
			Message m = new Message();
			if(rs != null){
				m.obj = rs;
				m.arg1 = messageWhat;
				handler.sendMessage(m);
			}else{
				m.obj = url;
				errorHandler.sendMessage(m);
				// Re-armed so a later page on the same interceptor can still deliver JSON.
				sent = false;
			}
		}
	}
}
