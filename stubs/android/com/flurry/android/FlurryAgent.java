package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: each call is logged and
 * nothing is sent.
 */
public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";
	
	public static void setUserId(String userId)
	{
		Log.i(TAG, "setUserId " + userId);
	}
	
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession " + apiKey);
	}
	
	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession");
	}
	
	public static void logEvent(String event)
	{
		Log.i(TAG, "logEvent " + event);
	}
	
	public static void onPageView()
	{
		Log.i(TAG, "onPageView");
	}
}
