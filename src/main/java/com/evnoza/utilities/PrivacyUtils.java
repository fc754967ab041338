/*
 * Shows the privacy policy text from string resources in a dialog over the given activity, closed
 * by its OK button.
 */
package com.evnoza.utilities;

import android.app.Activity;
import android.app.AlertDialog;

import com.evnoza.battery.R;

public class PrivacyUtils
{
	public static void showPrivacyPolicy(Activity activity)
	{
		new AlertDialog.Builder(activity)
				.setTitle("Privacy Policy")
				.setMessage(R.string.privacy_policy)
				.setPositiveButton("OK", null)
				.show();
	}
}
