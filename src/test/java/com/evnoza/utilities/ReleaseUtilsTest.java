/*
 * Checks that ReleaseUtils.show puts up the release notes only after the versionCode stored in the
 * "release" preferences is changed, and just once.
 */
package com.evnoza.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.evnoza.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReleaseUtilsTest
{
	@Test
	public void theNotesShowOnceAfterAnUpdateOnly()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		
		ReleaseUtils.show(activity);
		// On a fresh install the test expects no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		
		// Storing 0 makes the app look updated from an older version.
		activity.getSharedPreferences("release", Context.MODE_PRIVATE).edit().putInt("versionCode", 0).commit();
		ReleaseUtils.show(activity);
		assertEquals(activity.getString(R.string.release_notes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		
		ReleaseUtils.show(activity);
		// The third call adds no dialog, so only the one from the update is recorded.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
	}
}
