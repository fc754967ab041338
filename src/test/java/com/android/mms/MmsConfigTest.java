/*
 * Robolectric test that sets the default SMS package through the shadow. It expects
 * MmsConfig.isSmsEnabled to be false while another package holds that role, and true once the test
 * application's own package does.
 */
package com.android.mms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class MmsConfigTest
{
	@Test
	public void smsIsEnabledOnlyAsTheDefaultSmsApp()
	{
		Application application = RuntimeEnvironment.getApplication();
		
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		assertFalse(MmsConfig.isSmsEnabled(application));
		
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(application.getPackageName());
		assertTrue(MmsConfig.isSmsEnabled(application));
	}
}
