/*
 * Reads feature flags from boolean resources on each call, with no caching, so the result always
 * follows the current resources.
 */
package com.evnoza.battery;

import android.content.Context;

public class AppConfig
{
	/**
	 * The context is kept only to reach resources. App passes itself here.
	 */
	Context context;

	public AppConfig(Context context)
	{
		this.context = context;
	}
	
	public boolean isAarkiEnabled()
	{
		return context.getResources().getBoolean(R.bool.use_aarki);
	}
	public boolean isTapjoyEnabled()
	{
		return context.getResources().getBoolean(R.bool.use_tapjoy);
	}
	public boolean isFlurryAnalyticsEnabled()
	{
		return context.getResources().getBoolean(R.bool.use_flurry_analytics);
	}
	public boolean isGoogleAnalyticsEnabled()
	{
		return context.getResources().getBoolean(R.bool.use_google_analytics);
	}
	
	public boolean isGoogleCloudMessagingEnabled()
	{
		return context.getResources().getBoolean(R.bool.use_google_cloud_messaging);
	}
}
