package com.evnoza.battery.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens Facebook's web share page for the app's store page in a browser.
 */
public class FbActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String storePage = "https://play.google.com/store/apps/details?id=" + getPackageName();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storePage))));

		setResult(RESULT_OK);
		finish();
	}

}
