/*
 * Exercises TelephonyProvider through a ContentResolver: SMS and MMS rows are deleted by id and by
 * a date range. The APN list is loaded into the carriers table only when the version stored in the
 * "telephony" preferences changes.
 */
package com.evnoza.providers.telephony;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evnoza.providers.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyProviderTest
{
	Application application = RuntimeEnvironment.getApplication();
	ContentResolver resolver = application.getContentResolver();
	Uri carriers = Uri.withAppendedPath(Telephony.CONTENT_URI, "carriers");
	
	long insert(Uri uri, String address, long date)
	{
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		return ContentUris.parseId(resolver.insert(uri, values));
	}
	
	String addresses(Uri uri)
	{
		// Ordered by _id, so the joined addresses follow insertion order; the trailing space is
		// trimmed below.
		Cursor cursor = resolver.query(uri, new String[] { "address" }, null, null, "_id");
		StringBuilder builder = new StringBuilder();
		while(cursor.moveToNext()) builder.append(cursor.getString(0)).append(' ');
		cursor.close();
		return builder.toString().trim();
	}
	
	@Test
	public void smsAndMmsDeleteByIdAndByDateRange()
	{
		long day = 1700000000000L;
		long first = insert(Telephony.Sms.CONTENT_URI, "a", day);
		insert(Telephony.Sms.CONTENT_URI, "b", day + 1000);
		// c falls exactly one day after day, just past the range end of day + 86399999 used below.
		insert(Telephony.Sms.CONTENT_URI, "c", day + 86400000);
		// MMS rows take seconds: d is 1700000000 and e is 1700086400, one second past the MMS
		// range end of 1700086399 used below.
		insert(Telephony.Mms.CONTENT_URI, "d", day / 1000);
		insert(Telephony.Mms.CONTENT_URI, "e", (day + 86400000) / 1000);
		
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, first), null, null));
		// Only b is left in the range, since a is already gone and c lies one millisecond beyond
		// it.
		assertEquals(1, resolver.delete(Telephony.Sms.CONTENT_URI, "date BETWEEN ? AND ?", new String[] { Long.toString(day), Long.toString(day + 86399999) }));
		assertEquals("c", addresses(Telephony.Sms.CONTENT_URI));
		
		// MMS dates are in seconds
		assertEquals(1, resolver.delete(Telephony.Mms.CONTENT_URI, "date BETWEEN ? AND ?", new String[] { Long.toString(day / 1000), Long.toString((day + 86399999) / 1000) }));
		assertEquals("e", addresses(Telephony.Mms.CONTENT_URI));
	}
	
	int carrierCount()
	{
		Cursor cursor = resolver.query(carriers, new String[] { "apn" }, "mcc = ? AND mnc = ?", new String[] { "310", "260" }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	@Test
	public void theApnFileIsLoadedOncePerVersion()
	{
		TelephonyProvider.loadNewApnsIfNecessary(application);
		assertEquals(1, carrierCount());
		
		// With the carriers emptied, the second load must add nothing back, because this version
		// was already loaded.
		resolver.delete(carriers, null, null);
		TelephonyProvider.loadNewApnsIfNecessary(application);
		assertEquals(0, carrierCount());
		
		// Setting the stored version to 0 makes the next load run again; the second call must then
		// skip, leaving one row rather than two.
		application.getSharedPreferences("telephony", Context.MODE_PRIVATE).edit().putInt("apnsVersion", 0).commit();
		TelephonyProvider.loadNewApnsIfNecessary(application);
		TelephonyProvider.loadNewApnsIfNecessary(application);
		assertEquals(1, carrierCount());
	}
}
