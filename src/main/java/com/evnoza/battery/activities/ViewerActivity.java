/*
 * Activity that only calls the superclass onCreate and sets no content view.
 */
package com.evnoza.battery.activities;

import android.app.Activity;
import android.os.Bundle;

public class ViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
