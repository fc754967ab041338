/*
 * Checks the text and call buttons on the people list's rows. A person with one active number
 * texts or dials it directly, and a person with several active numbers gets a chooser that lists
 * only those.
 */
package com.evnoza.battery.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.R;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PeopleCursorAdapterTest extends AppTestCase
{
	@Test
	public void thePeopleButtonsTextOrCallTheActiveNumbers() throws Exception
	{
		long alice = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Alice");
		// Bob has two active numbers and one inactive one; the inactive 555-0400 must stay out of
		// the chooser.
		insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", alice, "value", "555-0100", "active", 1);
		long bob = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Bob");
		insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", bob, "value", "555-0200", "active", 1);
		insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", bob, "value", "555-0300", "active", 1);
		insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", bob, "value", "555-0400", "active", 0);
		login();
		click(R.id.people);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The list loads through a loader, so the test waits for both rows.
		waitFor(() -> list.getCount() == 2);
		
		// button1 texts and button2 dials; fresh row views are built from the adapter and their
		// buttons clicked directly.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button1).performClick();
		assertEquals("sms:555-0100", shadowOf(activity).getNextStartedActivity().getDataString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.button2).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:555-0100", dial.getAction() + " " + dial.getDataString());
		
		list.getAdapter().getView(1, null, list).findViewById(R.id.button1).performClick();
		assertEquals("555-0200,555-0300", String.join(",", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// Item 1 is the second active number, 555-0300.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("sms:555-0300", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
