package com.aarki;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Aarki ad network's SDK: each call is logged and nothing is sent.
 */
public class AarkiContact
{
	private static final String TAG = "AarkiContact";
	
	public static void registerApp(Context context, String key, String tag)
	{
		Log.i(TAG, "registerApp " + key + " " + tag);
	}
}
