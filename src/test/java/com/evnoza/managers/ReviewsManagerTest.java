/*
 * Checks ReviewsManager's review prompt: four askForReview calls show nothing, and the fifth shows
 * a dialog with a "Never" negative button that cancel dismisses. Once "Never" is pressed, even a
 * new manager on the same activity shows nothing.
 */
package com.evnoza.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewsManagerTest
{
	@Test
	public void thePromptComesFromTheFifthCallAndNeverAfterNever()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		ReviewsManager manager = new ReviewsManager(activity);
		
		for(int i = 0; i < 4; i++) manager.askForReview();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		
		manager.askForReview();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Never", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		manager.cancel();
		assertFalse(dialog.isShowing());
		
		manager.askForReview();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button click reaches its listener through a posted message, so the main looper is
		// idled before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the recorded dialogs, so the null check below sees only a dialog shown by the new
		// manager.
		ShadowAlertDialog.reset();
		
		new ReviewsManager(activity).askForReview();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
