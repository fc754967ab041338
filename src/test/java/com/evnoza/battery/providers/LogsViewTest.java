package com.evnoza.battery.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evnoza.providers.Telephony;

import com.evnoza.battery.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LogsViewTest extends AppTestCase
{
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	
	/** Local time, days before today, at the hour given. */
	long at(int daysAgo, int hour)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	String day(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
	}
	
	@Test
	public void logsMergeCallsTextsSmsAndMmsOfHiddenPeopleNewestFirst()
	{
		long alice = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Alice");
		long number = insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", alice, "value", "(555) 010-0100", "normalized", "+15550100100", "active", 1);
		long call = insert(HiddenData.Tables.Calls.CONTENT_URI, "number", number, "timestamp", at(0, 10), "new", 1);
		long text = insert(HiddenData.Tables.Texts.CONTENT_URI, "person", alice, "message", "Hi", "timestamp", at(0, 9));
		long sms = insert(Telephony.Sms.CONTENT_URI, "address", "+15550100100", "body", "On my way", "date", at(1, 12), "type", 1);
		long mms = insert(Telephony.Mms.CONTENT_URI, "address", "(555) 010-0100", "sub", "Photo", "date", at(2, 8) / 1000);
		insert(Telephony.Sms.CONTENT_URI, "address", "+19995550000", "body", "Not hidden", "date", at(0, 11), "type", 1);
		
		Cursor cursor = resolver.query(HiddenData.Views.Logs.CONTENT_URI, null, null, null, null);
		assertEquals("_id day person_id name type entry_id number timestamp message", String.join(" ", cursor.getColumnNames()));
		assertEquals(4, cursor.getCount());
		Object[][] expected = {
				{ day(at(0, 10)), "call", call, at(0, 10), null },
				{ day(at(0, 9)), "text", text, at(0, 9), "Hi" },
				{ day(at(1, 12)), "sms", sms, at(1, 12), "On my way" },
				{ day(at(2, 8)), "mms", mms, at(2, 8), "Photo" } };
		for(Object[] row : expected)
		{
			assertTrue(cursor.moveToNext());
			assertEquals(row[0], cursor.getString(1));
			assertEquals(alice, cursor.getLong(2));
			assertEquals("Alice", cursor.getString(3));
			assertEquals(row[1], cursor.getString(4));
			assertEquals(row[2], cursor.getLong(5));
			assertEquals(number, cursor.getLong(6));
			assertEquals(row[3], cursor.getLong(7));
			assertEquals(row[4], cursor.getString(8));
		}
		cursor.close();
		
		// Clearing today through the view takes the hidden call and text, not the SMS and MMS
		assertEquals(2, resolver.delete(HiddenData.Views.Logs.CONTENT_URI, "timestamp BETWEEN ? AND ?",
				new String[] { Long.toString(at(0, 0)), Long.toString(at(0, 0) + 86399999) }));
		cursor = resolver.query(HiddenData.Views.Logs.CONTENT_URI, new String[] { "type" }, null, null, null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("sms", cursor.getString(0));
		cursor.close();
	}
}
