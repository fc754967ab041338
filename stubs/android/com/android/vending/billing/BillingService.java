package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Play's billing service, which can't be had here. Every check and purchase
 * is answered unpaid on the main thread; only a test's own call to setSubscribed changes that.
 */
public class BillingService
{
	private static final String TAG = "BillingService";
	private static boolean subscribed = false;
	
	public interface Listener
	{
		void onResult(boolean subscribed);
	}
	
	/** For tests only. */
	public static void setSubscribed(boolean value)
	{
		subscribed = value;
	}
	
	public static void isSubscribed(Context context, String sku, Listener listener)
	{
		Log.i(TAG, "isSubscribed " + sku);
		answer(listener);
	}
	
	public static void subscribe(Context context, String sku, Listener listener)
	{
		Log.i(TAG, "subscribe " + sku);
		answer(listener);
	}
	
	private static void answer(final Listener listener)
	{
		final boolean answer = subscribed;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onResult(answer);
			}
		});
	}
}
