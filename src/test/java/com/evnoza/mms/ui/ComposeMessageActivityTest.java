/*
 * Drives ComposeMessageActivity through its layout: send opens it on an sms: URI, types a message
 * and clicks send. The tests then read the SmsManager shadow, the stored messages and whether the
 * activity is finishing. A non-empty message goes to the number in the URI, is stored and closes
 * the activity, while an empty one brings a toast and changes nothing.
 */
package com.evnoza.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.evnoza.battery.R;
import com.evnoza.providers.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest
{
	ComposeMessageActivity send(String message)
	{
		// The SmsManager shadow keeps its last send across activities, so it is cleared first;
		// otherwise the null check in the empty-message test could see an earlier send.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
				new Intent().setData(Uri.parse("sms:5550100100"))).setup().get();
		((TextView) activity.findViewById(R.id.message)).setText(message);
		activity.findViewById(R.id.send).performClick();
		return activity;
	}
	
	Cursor stored(ComposeMessageActivity activity)
	{
		return activity.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] { "address", "body", "type" }, null, null, null);
	}
	
	@Test
	public void sendGoesToTheNumberOfItsDataAndIsStored()
	{
		ComposeMessageActivity activity = send("Running late");
		
		assertEquals("5550100100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		Cursor cursor = stored(activity);
		assertTrue(cursor.moveToFirst());
		// Joining the three columns lets one assertion check the address, the body and the stored
		// type of 2.
		assertEquals("5550100100 Running late 2", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getInt(2));
		cursor.close();
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void anEmptyMessageIsRefused()
	{
		ComposeMessageActivity activity = send("");
		
		assertEquals("Enter a message.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		Cursor cursor = stored(activity);
		assertEquals(0, cursor.getCount());
		cursor.close();
		assertFalse(activity.isFinishing());
	}
}
