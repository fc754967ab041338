package com.evnoza.battery.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.TextView;

import com.evnoza.battery.R;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainWidgetTest
{
	Application application = RuntimeEnvironment.getApplication();
	
	void insert(Uri uri, int isNew)
	{
		ContentValues values = new ContentValues();
		values.put("new", isNew);
		application.getContentResolver().insert(uri, values);
	}
	
	@Test
	public void eachWidgetCountsTheNewCallsAndTexts()
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
		int[] ids = widgets.createWidgets(MainWidget.class, R.layout.widget_main, 2);
		insert(HiddenData.Tables.Calls.CONTENT_URI, 1);
		insert(HiddenData.Tables.Calls.CONTENT_URI, 1);
		insert(HiddenData.Tables.Calls.CONTENT_URI, 0);
		insert(HiddenData.Tables.Texts.CONTENT_URI, 1);
		insert(HiddenData.Tables.Texts.CONTENT_URI, 0);
		
		MainWidget.doUpdate(application);
		
		for(int id : ids)
		{
			assertEquals("3", ((TextView) widgets.getViewFor(id).findViewById(R.id.count)).getText().toString());
		}
	}
}
