/*
 * Keeps the running Application in a static field set in onCreate, so getApplication returns null
 * before that. It also creates the TelephonyManager on first request and reuses it afterwards.
 */
package com.evnoza.mms;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public class MmsApp extends Application
{
	private static MmsApp application;
	
	private TelephonyManager telephonyManager;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		application = this;
	}
	
	public static MmsApp getApplication()
	{
		return application;
	}
	
	public TelephonyManager getTelephonyManager()
	{
		if(telephonyManager == null)
		{
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		return telephonyManager;
	}
}
