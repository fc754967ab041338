package com.evnoza.battery.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;

import com.evnoza.battery.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HiddenDataProviderTest extends AppTestCase
{
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	
	String names(Cursor cursor)
	{
		StringBuilder builder = new StringBuilder();
		while(cursor.moveToNext())
		{
			builder.append(cursor.getInt(cursor.getColumnIndex("type"))).append(cursor.getString(cursor.getColumnIndex("name")))
					.append(':').append(cursor.getString(cursor.getColumnIndex("item_type"))).append(' ');
		}
		cursor.close();
		return builder.toString().trim();
	}
	
	@Test
	public void fsListsFoldersFirstThenByNameAtTheTopAndInsideAFolder()
	{
		long zeta = insert(HiddenData.Tables.Paths.CONTENT_URI, "name", "Zeta", "path", "/z");
		insert(HiddenData.Tables.Files.CONTENT_URI, "name", "alpha.jpg", "type", "image/jpeg", "file", "a");
		insert(HiddenData.Tables.Paths.CONTENT_URI, "name", "Beta", "path", "/b");
		insert(HiddenData.Tables.Files.CONTENT_URI, "name", "inner.txt", "type", "text/plain", "file", "i", "path", zeta);
		insert(HiddenData.Tables.Paths.CONTENT_URI, "name", "Sub", "path", "/s", "parent", zeta);
		
		assertEquals("1Beta:null 1Zeta:null 2alpha.jpg:image/jpeg", names(resolver.query(HiddenData.Views.FS.CONTENT_URI, null, "parent IS NULL", null, null)));
		// FilesFragment writes the folder id as a quoted literal
		assertEquals("1Sub:null 2inner.txt:text/plain", names(resolver.query(HiddenData.Views.FS.CONTENT_URI, null, "parent = '" + zeta + "'", null, null)));
	}
	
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
	
	@Test
	public void aChangeReachesTheCursorsOfEveryView()
	{
		Cursor cursor = resolver.query(HiddenData.Views.FS.CONTENT_URI, null, null, null, null);
		final int[] changes = { 0 };
		cursor.registerContentObserver(new ContentObserver(null)
		{
			@Override
			public void onChange(boolean selfChange)
			{
				changes[0]++;
			}
		});
		
		insert(HiddenData.Tables.Paths.CONTENT_URI, "name", "New");
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals(1, changes[0]);
		cursor.close();
	}
}
