/*
 * Checks that SubscriptionManager.checkSubscription returns the stored state at once, while the
 * billing answer reaches the callback only after the main looper runs. It also checks that this
 * answer becomes the stored state for the next call.
 */
package com.evnoza.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest
{
	/**
	 * A Boolean, so null would mean the callback never ran.
	 */
	Boolean reported;
	
	SubscriptionManager.CheckCallback callback = new SubscriptionManager.CheckCallback()
	{
		public void onCheckSubscriptionResult(boolean subscribed) { reported = subscribed; }
	};
	
	@After
	public void tearDown()
	{
		// BillingService keeps its flag in a static field, which would otherwise carry into later
		// tests.
		BillingService.setSubscribed(false);
	}
	
	@Test
	public void theStoredStateComesAtOnceAndTheBillingAnswerLater()
	{
		SubscriptionManager manager = new SubscriptionManager(RuntimeEnvironment.getApplication());
		
		assertFalse(manager.checkSubscription(callback));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.FALSE, reported);
		
		BillingService.setSubscribed(true);
		// Still false, because the true answer is only posted so far; a null callback is accepted.
		assertFalse(manager.checkSubscription(null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.checkSubscription(callback));
		
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.TRUE, reported);
	}
}
