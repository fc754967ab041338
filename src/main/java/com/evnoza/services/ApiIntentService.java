/*
 * Handles one intent action on the IntentService worker thread. It form-encodes packageName and
 * regId, posts them to the configured URL, and reports the outcome code through an optional
 * ResultReceiver.
 */
package com.evnoza.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;

import com.evnoza.battery.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the API server at R.string.api_url. ADD_NOTIFICATION_REGISTRATION posts packageName
 * and regId, then sends 1 to the callback on a 2xx answer and 2 on any other answer or failure.
 */
public class ApiIntentService extends IntentService
{
	public static final String ACTION_ADD_NOTIFICATION_REGISTRATION = "com.evnoza.intent.action.ADD_NOTIFICATION_REGISTRATION";
	
	public ApiIntentService()
	{
		super("ApiIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Intents with any other action are ignored and get no reply.
		if(!ACTION_ADD_NOTIFICATION_REGISTRATION.equals(intent.getAction())) return;
		
		ResultReceiver callback = intent.getParcelableExtra("callback");
		// Starts as failure, so any path that does not reach a 2xx answer reports 2.
		int result = 2;
		
		try
		{
			// A builder holding only query parameters yields the encoded packageName=...&regId=...
			// form body.
			String body = new Uri.Builder()
					.appendQueryParameter("packageName", intent.getStringExtra("packageName"))
					.appendQueryParameter("regId", intent.getStringExtra("regId"))
					.build().getEncodedQuery();
			
			HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.api_url)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			
			// Integer division keeps the hundreds digit: 204 gives 2 and sets result to 1, while
			// 302 gives 3 and leaves 2.
			if(connection.getResponseCode() / 100 == 2) result = 1;
			
			connection.disconnect();
		}
		catch(IOException e)
		{
			result = 2;
		}
		
		// Without a receiver the result is dropped.
		if(callback != null) callback.send(result, null);
	}
}
