/*
 * Checks that SubscribeActivity, started with a subscription SKU extra, shows a toast and finishes
 * when the purchase started by its subscribe button is not completed.
 */
package com.evnoza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evnoza.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest
{
	@Test
	public void anUnpaidPurchaseSaysSoAndFinishes()
	{
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class,
				new Intent().putExtra("sku", "battery_plus_monthly")).setup().get();
		
		activity.findViewById(R.id.subscribe).performClick();
		// Runs the main looper's queued work so the click's handling, including the toast and the
		// finish, has happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals("The subscription was not completed.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
