package com.evnoza.battery.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.evnoza.battery.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HiddenDataProviderTest extends AppTestCase
{
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	
	@Test
	public void oneRowByIdThroughEitherUri()
	{
		long alice = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Alice");
		long bob = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Bob");
		
		Cursor cursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_URI, bob), new String[] { "name" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Bob", cursor.getString(0));
		assertEquals(1, cursor.getCount());
		cursor.close();
		
		ContentValues values = new ContentValues();
		values.put("name", "Alicia");
		assertEquals(1, resolver.update(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE, alice), values, null, null));
		// A selection and an id narrow together
		assertEquals(0, resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE, bob), "name = ?", new String[] { "Alicia" }));
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE, bob), null, null));
		
		cursor = resolver.query(HiddenData.Tables.People.CONTENT_URI, new String[] { "name" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Alicia", cursor.getString(0));
		assertEquals(1, cursor.getCount());
		cursor.close();
	}
}
