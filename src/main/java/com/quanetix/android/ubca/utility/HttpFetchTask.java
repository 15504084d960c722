/*
 * Fetches a URL over HTTP GET on a background thread and hands the body text to a handler. It sets
 * the app's user agent and sends the request with the shared HTTP context from UBActivity. The
 * body is read in chunks into a string and posted as the message object. The handler gets exactly
 * one message per successful run.
 */
package com.quanetix.android.ubca.utility;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class HttpFetchTask implements Runnable {
    private String url;
    private UBActivity activity;
    private Handler responseHandler;
    
    HttpFetchTask(String url, UBActivity activity, Handler responseHandler) {
        this.url = url;
        this.activity = activity;
        this.responseHandler = responseHandler;
    }
    
    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        String s = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(this.url);
            HttpResponse response;
            try {
                //set a good User-Agent header before calling the API
                httpClient.getParams().setParameter("http.useragent", UBActivity.buildUserAgent(this.activity));

                response = httpClient.execute(httpGet, UBActivity.getHttpContext());
                HttpEntity entity = response.getEntity();

                StringBuilder jsonBuilder = new StringBuilder();
                byte[] buf = new byte[2048];
                int count = 0;
                InputStream in = entity.getContent();
                // Reads 2048-byte chunks until read returns 0 or -1. Each chunk is decoded on its
                // own with the platform default charset.
                do {
                    count = in.read(buf, 0, buf.length);
                    if (count > 0) {
                        jsonBuilder.append(new String(buf, 0, count));
                    }
                } while(count > 0);
                entity.consumeContent();
                s = jsonBuilder.toString();
            } catch (ClientProtocolException e) {}
            catch (IOException e1) {}
            
            // Sent whether or not the request worked. After a protocol or I/O error, obj is null,
            // which the receiving callback treats as no content.
            Message msg = new Message();
            msg.obj = s;
            this.responseHandler.sendMessage(msg);
        } finally {
            // The client's connections are released whether or not the fetch or the send threw.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
