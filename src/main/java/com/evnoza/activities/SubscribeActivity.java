package com.evnoza.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;

/**
 * Shows the offer; Subscribe asks the billing service to buy the sku of the "sku" extra.
 */
public class SubscribeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_subscribe);
		AppTheme.apply(findViewById(android.R.id.content));
		
		findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BillingService.subscribe(SubscribeActivity.this, getIntent().getStringExtra("sku"), new BillingService.Listener()
				{
					@Override
					public void onResult(boolean subscribed)
					{
						Toast.makeText(SubscribeActivity.this, subscribed ? "Thank you for subscribing." : "The subscription was not completed.", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		});
	}
}
