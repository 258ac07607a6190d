/*
 * Performs one HTTP request described by intent extras and passes the response text to bound
 * clients through mBinder. The extras are "method", "url", "seniorUsername", "content" and
 * "requestId", which defaults to -1. The reported text is the response body on status 200 and the
 * error stream otherwise. It stays "noResult" if an exception occurs before any body is read.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.ServerUtil;

import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

public class SimpleRequestService extends IntentService {
	private static final String TAG = SimpleRequestService.class.getSimpleName();
	protected RequestServiceBinder mBinder = new RequestServiceBinder();

	public SimpleRequestService() {
		super("IntentService");
	}

	@Override
	public IBinder onBind (Intent intent) {
		return mBinder;
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent != null) {
            String result = "noResult";
			String method = intent.getStringExtra("method");
            String requestUrl = intent.getStringExtra("url");
            String seniorUsername = intent.getStringExtra("seniorUsername");
            String requestContent = intent.getStringExtra("content");
            int requestIdentifier = intent.getIntExtra("requestId",-1);

            HttpURLConnection cnt = null;
            try {
                cnt = ServerUtil.openHttpURLConnection(requestUrl, true);
                // If no connection can be opened, the method returns without sending any status.
                if (cnt == null) {
                    return;
                }

                // A missing senior name becomes an empty value, so the header is always sent.
                if (seniorUsername == null) seniorUsername = "";
				cnt.setRequestProperty("X-Mdm-Senior", seniorUsername);
				cnt.setRequestProperty("Accept","vnd/vnd.doro.mdm-v2");
                // Only "POST" sets the method and writes the content as the body. Any other value
                // keeps the connection's default method.
                if (method.equals("POST")) {
                    cnt.setRequestMethod("POST");
                    cnt.setDoOutput(true);
                    IOUtils.write(requestContent, cnt.getOutputStream());
					}

                // On a non-200 status the error stream is read, so the server's error body still
                // reaches the client.
                if (cnt.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = IOUtils.toString(cnt.getInputStream());
                } else {
                    result = IOUtils.toString(cnt.getErrorStream());
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (cnt != null) {
                    cnt.disconnect();
                }
            }
			Log.d(TAG,result);
            // This runs after the disconnect in every path except the early return, and so
            // includes the "noResult" case.
            mBinder.sendStatus(requestIdentifier,result);
		} else
			Log.e(TAG, "SimpleRequestService - onHandleIntentintent null");
	}
}
