/*
 * Checks two start-up behaviours. The app builds a directory tree under its base path, with the
 * root as one of many entries, and records the root in a Base64 file that a later start reads
 * back. InfoActivity, the battery screen, hands off to MainActivity on a long click and finishes
 * on result code 900 or on an EXIT extra.
 */
package com.evnoza.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.evnoza.battery.activities.InfoActivity;
import com.evnoza.battery.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	App app = (App) RuntimeEnvironment.getApplication();
	
	@Test
	public void theFirstStartMakesTheDecoyTreeAndALaterStartReadsTheRootBack() throws Exception
	{
		File base = new File(App.Settings.getBaseFilePath());
		String root = App.Settings.getRootFilePath();
		// The root path is relative to the base and starts with a slash; more than ten entries in
		// the base means the root sits among other directories.
		assertTrue(root.startsWith("/"));
		assertTrue(new File(base, root).isDirectory());
		assertTrue(base.list().length > 10);
		
		// The root's record is named by the UUID of the package name's bytes and holds the root
		// path Base64-encoded.
		File rootFile = new File(base, UUID.nameUUIDFromBytes("com.evnoza.battery".getBytes("UTF-8")).toString());
		assertEquals(root, new String(Base64.decode(Files.readAllBytes(rootFile.toPath()), Base64.DEFAULT), "UTF-8"));
		
		// Clearing the stored setting and starting again shows that onCreate reads the root back
		// from that file rather than making a new one.
		App.Settings.setRootFilePath("");
		app.onCreate();
		assertEquals(root, App.Settings.getRootFilePath());
	}
	
	@Test
	public void theBatteryScreenOpensMainActivityAndClosesOn900OrExit()
	{
		// The ID extra given to InfoActivity must reach MainActivity unchanged, checked below as
		// 7.
		ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class,
				new Intent().putExtra("com.evnoza.batter.EXTRA_ID", 7L)).setup();
		InfoActivity info = controller.get();
		
		// A long click on the level view is what starts MainActivity, for a result.
		info.findViewById(R.id.level).performLongClick();
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(7L, started.intent.getLongExtra("com.evnoza.batter.EXTRA_ID", -1));
		assertFalse(info.isFinishing());
		
		// 900 is the code MainActivity sets when a stop closes it (see MainActivityTest);
		// receiving it makes the battery screen finish as well.
		shadowOf(info).receiveResult(started.intent, 900, null);
		assertTrue(info.isFinishing());
		
		// EXIT is honoured both as a new intent to a running activity and as the starting intent.
		controller = Robolectric.buildActivity(InfoActivity.class).setup();
		controller.newIntent(new Intent().putExtra("EXIT", true));
		assertTrue(controller.get().isFinishing());
		assertTrue(Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("EXIT", true)).setup().get().isFinishing());
	}
}
