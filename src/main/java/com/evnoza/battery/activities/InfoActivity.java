package com.evnoza.battery.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;

/**
 * The launcher: a battery screen. A long press on the level opens MainActivity, which ends both
 * with result 900. An intent with EXIT closes it.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_info);
		AppTheme.apply(findViewById(android.R.id.content));

		TextView level = (TextView) findViewById(R.id.level);
		TextView status = (TextView) findViewById(R.id.status);

		// The battery broadcast is sticky, so registering without a receiver reads the last one.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			level.setText("\u2014");
			status.setText("\u2014");
		} else {
			level.setText(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%");
			status.setText(getStatus(battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)));
		}

		level.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The extras of a notification's intent go on to MainActivity.
				startActivityForResult(new Intent(InfoActivity.this, MainActivity.class).putExtras(getIntent()), 1);
				return true;
			}
		});
	}

	private String getStatus(int status) {
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			return "Charging";
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			return "Discharging";
		case BatteryManager.BATTERY_STATUS_FULL:
			return "Full";
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			return "Not charging";
		default:
			return "Unknown";
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		if (intent.getBooleanExtra("EXIT", false)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 900) {
			finish();
		}
	}

}
