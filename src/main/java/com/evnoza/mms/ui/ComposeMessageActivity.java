/*
 * Screen that fills in the recipient from the intent's data and checks both fields on Send. It
 * then sends the text through the platform SmsManager, records it as a sent, read row in the app's
 * own Telephony SMS table and closes.
 */
package com.evnoza.mms.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;
import com.evnoza.providers.Telephony;
import com.evnoza.utilities.StringUtils;

/**
 * Writes one SMS to the number of its "sms:" data, or to the number typed in, and keeps it in
 * the app's own store.
 */
public class ComposeMessageActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_compose);
		AppTheme.apply(findViewById(android.R.id.content));
		
		final TextView recipient = (TextView) findViewById(R.id.recipient);
		final TextView message = (TextView) findViewById(R.id.message);
		
		Uri data = getIntent().getData();
		// For sms:5551234 the scheme-specific part, and so the recipient, is 5551234.
		if(data != null) recipient.setText(data.getSchemeSpecificPart());
		
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The address is trimmed but the body is not, so a body of only spaces still
				// counts as a message.
				String address = recipient.getText().toString().trim();
				String body = message.getText().toString();
				
				if(StringUtils.isNullOrEmpty(address))
				{
					Toast.makeText(ComposeMessageActivity.this, "Enter a recipient.", Toast.LENGTH_SHORT).show();
				}
				else if(StringUtils.isNullOrEmpty(body))
				{
					Toast.makeText(ComposeMessageActivity.this, "Enter a message.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// No sent or delivery intents are passed, so the outcome of sending is not
					// reported back here.
					SmsManager.getDefault().sendTextMessage(address, null, body, null, null);
					
					ContentValues values = new ContentValues();
					values.put("address", address);
					values.put("body", body);
					values.put("date", System.currentTimeMillis());
					// Type 2 means sent in the Sms contract, and date is in milliseconds as that
					// contract expects.
					values.put("type", 2);
					values.put("read", 1);
					getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
					
					finish();
				}
			}
		});
	}
}
