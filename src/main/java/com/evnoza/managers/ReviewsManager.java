/*
 * Counts calls to askForReview in the "reviews" preferences. Once the count reaches ASK_FROM and
 * no final answer is stored, it shows a dialog whose Rate and Never buttons store that answer.
 * cancel closes the last dialog shown.
 */
package com.evnoza.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a store review from the fifth askForReview on, until the user picks Rate or Never.
 */
public class ReviewsManager
{
	private static final int ASK_FROM = 5;
	
	private Activity activity;
	private SharedPreferences preferences;
	private AlertDialog dialog;
	
	public ReviewsManager(Activity activity)
	{
		this.activity = activity;
		this.preferences = activity.getSharedPreferences("reviews", Context.MODE_PRIVATE);
	}
	
	public void askForReview()
	{
		int count = preferences.getInt("count", 0) + 1;
		// The count is written before the check, so it rises on every call, even after an answer
		// is stored.
		preferences.edit().putInt("count", count).commit();
		
		// Calls 1 to 4 return here. The fifth and each later call show the dialog while done is
		// false, so picking Later means asking again on the next call.
		if(count < ASK_FROM || preferences.getBoolean("done", false)) return;
		
		dialog = new AlertDialog.Builder(activity)
				.setTitle("Enjoying the app?")
				.setMessage("Would you rate it in the store?")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						preferences.edit().putBoolean("done", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("Never", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						preferences.edit().putBoolean("done", true).commit();
					}
				})
				.show();
	}
	
	public void cancel()
	{
		// Call this when the activity goes away so the dialog does not outlive it.
		if(dialog != null && dialog.isShowing()) dialog.dismiss();
	}
}
