package com.evnoza.battery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.evnoza.battery.R;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest
{
	FragmentActivity activity;
	MessageFragment fragment;
	
	@Before
	public void setUp()
	{
		activity = Robolectric.setupActivity(FragmentActivity.class);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		ContentValues values = new ContentValues();
		values.put("name", "Alice");
		values.put("number", "(555) 010-0100");
		values.put("number_raw", "5550100100");
		activity.getContentResolver().insert(HiddenData.Tables.People.CONTENT_URI, values);
		
		fragment = new MessageFragment();
		fragment.show(activity.getSupportFragmentManager(), "message");
		activity.getSupportFragmentManager().executePendingTransactions();
	}
	
	void send(String person, String message)
	{
		View view = fragment.getView();
		((TextView) view.findViewById(R.id.person)).setText(person);
		((TextView) view.findViewById(R.id.input)).setText(message);
		view.findViewById(R.id.send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	Cursor texts()
	{
		return activity.getContentResolver().query(HiddenData.Tables.Texts.CONTENT_URI, new String[] { "message", "sent" }, null, null, null);
	}
	
	@Test
	public void sendToAPersonPickedByNameStoresTheTextAndSendsTheSms()
	{
		send("Alice", "See you at six");
		
		Cursor cursor = texts();
		assertTrue(cursor.moveToFirst());
		assertEquals("See you at six", cursor.getString(0));
		assertEquals(1, cursor.getInt(1));
		cursor.close();
		
		assertEquals("5550100100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("See you at six", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertNull(fragment.getDialog());
	}
	
	@Test
	public void aNameThatMatchesNobodySendsNothing()
	{
		send("Mallory", "Hello");
		
		Cursor cursor = texts();
		assertEquals(0, cursor.getCount());
		cursor.close();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertTrue(fragment.getDialog().isShowing());
	}
}
