/*
 * Compares the installed versionCode with the one kept in the "release" preferences and shows the
 * release notes dialog only when the version has risen.
 */
package com.evnoza.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.evnoza.battery.R;

public class ReleaseUtils
{
	/**
	 * Shows the release notes once after each update. A first install only stores its version.
	 */
	public static void show(Activity activity)
	{
		SharedPreferences preferences = activity.getSharedPreferences("release", Context.MODE_PRIVATE);
		int versionCode;
		
		try
		{
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// If the package cannot be found, nothing is stored or shown.
			return;
		}
		
		int stored = preferences.getInt("versionCode", -1);
		// Saved before the check so each update shows the notes once. A stored -1 means a first
		// install; 12 stored with 13 installed shows them, and a downgrade shows nothing.
		preferences.edit().putInt("versionCode", versionCode).commit();
		
		if(stored != -1 && stored < versionCode)
		{
			new AlertDialog.Builder(activity)
					.setTitle("What's New")
					.setMessage(R.string.release_notes)
					.setPositiveButton("OK", null)
					.show();
		}
	}
}
