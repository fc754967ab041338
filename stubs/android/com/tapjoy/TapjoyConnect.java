package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy ad network's SDK: each call is logged and no ad is fetched.
 */
public class TapjoyConnect
{
	private static final String TAG = "TapjoyConnect";
	
	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		Log.i(TAG, "requestTapjoyConnect " + appId);
	}
	
	public static void showFullScreenAd(Activity activity)
	{
		Log.i(TAG, "showFullScreenAd over " + activity.getClass().getSimpleName());
	}
}
