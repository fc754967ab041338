package com.evnoza.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.vending.billing.BillingService;
import com.evnoza.battery.R;

import java.util.Locale;

/**
 * Keeps the last answer of the billing service about the app's subscription.
 */
public class SubscriptionManager
{
	public interface CheckCallback
	{
		void onCheckSubscriptionResult(boolean subscribed);
	}
	
	private Context context;
	private SharedPreferences preferences;
	
	public SubscriptionManager(Context context)
	{
		this.context = context;
		this.preferences = context.getSharedPreferences("subscription", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the last known state at once; the billing service's answer is stored and, when a
	 * callback is given, reported to it on the main thread.
	 */
	public boolean checkSubscription(final CheckCallback callback)
	{
		BillingService.isSubscribed(context, context.getString(R.string.sku).toLowerCase(Locale.US), new BillingService.Listener()
		{
			@Override
			public void onResult(boolean subscribed)
			{
				preferences.edit().putBoolean("subscribed", subscribed).commit();
				
				if(callback != null) callback.onCheckSubscriptionResult(subscribed);
			}
		});
		
		return preferences.getBoolean("subscribed", false);
	}
}
