/*
 * Counts the rows flagged new in the hidden calls and texts tables, writes the sum into one
 * RemoteViews and pushes it to every placed instance of this widget. onUpdate and any outside
 * caller of doUpdate take the same path.
 */
package com.evnoza.battery.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.evnoza.battery.R;
import com.evnoza.battery.providers.HiddenData;

/**
 * Shows on every placed widget how many hidden calls and texts are new. A tap opens the launcher
 * screen.
 */
public class MainWidget extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// The passed ids are not used; doUpdate looks up all of this provider's ids itself.
		doUpdate(context);
	}
	
	public static void doUpdate(Context context)
	{
		int count = countNew(context, HiddenData.Tables.Calls.CONTENT_URI) + countNew(context, HiddenData.Tables.Texts.CONTENT_URI);
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
		views.setTextViewText(R.id.count, Integer.toString(count));
		
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// With no launch intent the count is still shown, but tapping it does nothing.
		if(launch != null)
		{
			views.setOnClickPendingIntent(R.id.count, PendingIntent.getActivity(context, 0, launch, 0));
		}
		
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MainWidget.class)), views);
	}
	
	private static int countNew(Context context, Uri uri)
	{
		int count = 0;
		// Only the row count matters, so _id is the sole column; a null cursor counts as 0. For
		// example, 2 new calls and 3 new texts show "5".
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id" }, "new = 1", null, null);
		
		if(cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
}
