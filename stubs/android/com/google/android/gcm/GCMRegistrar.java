package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for Google Cloud Messaging's client library, a push service that can't be had here.
 * It keeps the registration state in its own SharedPreferences and never gets an id from a push
 * service: the id stays "" until one is stored under "regId".
 */
public class GCMRegistrar
{
	private static final String TAG = "GCMRegistrar";
	public static final String PREFERENCES = "gcm";
	
	public static void checkDevice(Context context)
	{
		Log.i(TAG, "checkDevice");
	}
	
	public static void checkManifest(Context context)
	{
		Log.i(TAG, "checkManifest");
	}
	
	public static String getRegistrationId(Context context)
	{
		return getPreferences(context).getString("regId", "");
	}
	
	public static void register(Context context, String... senderIds)
	{
		Log.i(TAG, "register " + senderIds.length + " sender(s)");
	}
	
	public static boolean isRegisteredOnServer(Context context)
	{
		return getPreferences(context).getBoolean("onServer", false);
	}
	
	public static void setRegisteredOnServer(Context context, boolean flag)
	{
		getPreferences(context).edit().putBoolean("onServer", flag).commit();
	}
	
	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
