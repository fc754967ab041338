/*
 * Base for the tests that drive the app through MainActivity. start() builds the activity, login()
 * enters the PIN 8888 and lets a second of main-looper time pass, and click(), type() and
 * current() act on the fragment shown in R.id.content after draining the looper. waitFor() polls a
 * condition, and insert() adds rows through the content resolver from alternating column and value
 * arguments.
 */
package com.evnoza.battery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evnoza.battery.activities.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives MainActivity the way a user does: the PIN, then the screens' own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	/**
	 * Set by start(); subclasses use it for lifecycle steps such as pause, stop, restart and
	 * recreate.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	
	protected void start(Intent intent)
	{
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
	}
	
	protected void login()
	{
		// Starts an activity only when none exists yet, so a test may call start() with its own
		// intent first.
		if(activity == null) start(new Intent());
		type(R.id.pin, "8888");
		click(R.id.unlock);
		// Advances the main looper's clock by a second so delayed work after unlocking has run.
		idle(1000);
	}
	
	protected void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	protected Fragment current()
	{
		// Drains pending fragment transactions so the returned fragment is the one now shown.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}
	
	protected void click(int id)
	{
		// Idling before the click makes sure the view is in place, and idling after it lets the
		// click's effects land.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	protected void type(int id, String text)
	{
		((TextView) current().getView().findViewById(id)).setText(text);
	}
	
	/** Waits for the loaders, which work on their own threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Up to 300 tries 10 ms apart, about three seconds, each also draining the main looper so
		// results posted back get delivered; the final assert fails the test if the condition
		// never held.
		for(int i = 0; i < 300 && !condition.call(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
	
	protected long insert(Uri uri, Object... pairs)
	{
		ContentValues values = new ContentValues();
		// Arguments alternate column name and value, e.g. ("name", "Alice", "type", 1) stores
		// name=Alice and type=1; every value goes in as its string form and null stays null.
		for(int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1] == null ? null : pairs[i + 1].toString());
		// Returns the new row's ID, parsed from the URI the provider hands back.
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
	}
}
