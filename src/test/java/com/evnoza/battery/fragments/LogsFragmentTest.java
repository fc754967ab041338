package com.evnoza.battery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.R;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.battery.widgets.MainWidget;
import com.evnoza.mms.ui.ComposeMessageActivity;
import com.evnoza.providers.Telephony;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

public class LogsFragmentTest extends AppTestCase
{
	ListView list;
	
	long noon(int daysAgo)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		return calendar.getTimeInMillis();
	}
	
	String shown(int position)
	{
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(row.findViewById(R.id.title) != null ? R.id.title : R.id.from)).getText().toString();
	}
	
	String rows() throws Exception
	{
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < list.getAdapter().getCount(); i++) builder.append(shown(i)).append(',');
		return builder.toString();
	}
	
	void confirm()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
	}
	
	@Test
	public void theLogsListHiddenCallsAndMessagesByDayAndActOnThem() throws Exception
	{
		start(new Intent());
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
		int widget = widgets.createWidget(MainWidget.class, R.layout.widget_main);
		long alice = insert(HiddenData.Tables.People.CONTENT_URI, "name", "Alice");
		long number = insert(HiddenData.Tables.Numbers.CONTENT_URI, "person", alice, "value", "(415) 555-0123", "normalized", "+14155550123", "active", 1);
		insert(HiddenData.Tables.Calls.CONTENT_URI, "number", number, "timestamp", noon(0), "new", 1);
		insert(HiddenData.Tables.Texts.CONTENT_URI, "person", alice, "message", "Hi", "timestamp", noon(0) - 1000, "new", 1);
		insert(Telephony.Sms.CONTENT_URI, "address", "+14155550123", "body", "Late", "date", noon(1), "type", 1);
		insert(HiddenData.Tables.Texts.CONTENT_URI, "person", alice, "message", "Bye", "timestamp", noon(1) - 1000, "new", 0);
		insert(Telephony.Mms.CONTENT_URI, "address", "(415) 555-0123", "sub", "Photo", "date", noon(3) / 1000);
		login();
		click(R.id.logs);
		list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("Today,Alice,Alice,Yesterday,Alice,Alice,3 days ago,Alice,", rows());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text).getVisibility());
		
		// Opening the logs marks the calls seen and updates the widget
		waitFor(() -> "1".equals(((TextView) widgets.getViewFor(widget).findViewById(R.id.count)).getText().toString()));
		
		list.performItemClick(null, 2, 0);
		Intent compose = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ComposeMessageActivity.class.getName() + " sms:(415) 555-0123", compose.getComponent().getClassName() + " " + compose.getData());
		list.performItemClick(null, 1, 0);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:(415) 555-0123", dial.getAction() + " " + dial.getData());
		
		// The long press is consumed, so no item click follows
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 7, 0));
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 6);
		
		list.getAdapter().getView(3, null, list).findViewById(R.id.clear).performClick();
		confirm();
		activity.onBackPressed();
		click(R.id.logs);
		list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> rows().equals("Today,Alice,Alice,"));
		
		click(R.id.clear);
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 0);
		Cursor sms = activity.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, null);
		assertEquals(0, sms.getCount());
		sms.close();
		
		click(R.id.begin);
		assertEquals(ComposeMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
