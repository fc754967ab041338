/*
 * Starts GCM registration for this app using the sender id from string resources.
 */
package com.evnoza.helpers;

import android.content.Context;

import com.evnoza.battery.R;
import com.google.android.gcm.GCMRegistrar;

public class GCMHelpers
{
	public static void register(Context context)
	{
		GCMRegistrar.register(context, context.getString(R.string.gcm_sender_id));
	}
}
