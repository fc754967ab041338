package com.evnoza.battery.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.R;
import com.evnoza.battery.activities.InfoActivity;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationAndContactsTest extends AppTestCase
{
	Application app = RuntimeEnvironment.getApplication();
	
	@Test
	public void onlyPeopleWhoAskForItAreNotifiedAndTheTapOpensTheirLogs()
	{
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long quiet = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Quiet", "show_notification", 0, "notification", "Hush");
		long plain = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Plain", "show_notification", 1);
		long own = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Own", "show_notification", 1, "notification", "Battery charged");
		
		NotificationHelper.sendNotification(app, quiet, "5550100", "text");
		assertEquals(0, shadowOf(manager).size());
		NotificationHelper.sendNotification(app, plain, "5550100", "call");
		assertEquals(app.getString(R.string.notification_default), shadowOf(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID)).getContentTitle());
		NotificationHelper.sendNotification(app, own, "5550100", "text");
		Notification notification = shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
		assertEquals("Battery charged", shadowOf(notification).getContentTitle());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(InfoActivity.class.getName() + " " + own + " text", tap.getComponent().getClassName() + " "
				+ tap.getLongExtra("com.evnoza.batter.EXTRA_ID", -1) + " " + tap.getStringExtra("com.evnoza.batter.EXTRA_TYPE"));
	}
	
	@Test
	public void lookupsFindAnActiveHiddenNumberWhateverItsFormatting()
	{
		long alice = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Alice");
		long number = insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", alice, "value", "(415) 555-0123", "normalized", "+14155550123", "active", 1, "hide_calls", 1, "hide_texts", 0);
		insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", alice, "value", "415 555 0199", "normalized", "+14155550199", "active", 0, "hide_calls", 0, "hide_texts", 1);
		
		assertEquals(alice, ContactsHelper.getPersonId(app, "415.555.0123"));
		assertEquals(number, ContactsHelper.getNumberId(app, "+1 415 555 0123"));
		assertEquals(-1, ContactsHelper.getPersonId(app, "(415) 555-0199"));
		assertEquals("(415) 555-0123", ContactsHelper.getNumber(app, number));
		Cursor contact = ContactsHelper.getContact(app, "4155550123");
		contact.moveToFirst();
		assertEquals("Alice", contact.getString(1));
		contact.close();
		
		assertTrue(ContactsHelper.isContactHiddenForCalls(app, "415-555-0123"));
		assertFalse(ContactsHelper.isContactHiddenForMessages(app, "415-555-0123"));
		assertTrue(ContactsHelper.isContactHiddenForMessages(app, "4155550199"));
		assertFalse(ContactsHelper.isContactHiddenForCalls(app, "4155550199"));
	}
}
