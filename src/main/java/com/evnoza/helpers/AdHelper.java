package com.evnoza.helpers;

import android.app.Activity;

import com.evnoza.battery.App;
import com.tapjoy.TapjoyConnect;

public class AdHelper
{
	/**
	 * Has the ad network show a full-screen ad over the activity on every every-th call.
	 */
	public static void getInterstitialAd(Activity activity, int every)
	{
		App.adCount++;
		
		if(App.adCount % every == 0)
		{
			TapjoyConnect.showFullScreenAd(activity);
		}
	}
}
