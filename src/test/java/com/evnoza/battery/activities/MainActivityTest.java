/*
 * Exercises MainActivity behind the PIN: the areas screen and its navigation list, help pages,
 * closing on a stop or a shake, camera capture into the vault, the built-in browser, editing
 * people, the login-count dialogs, notification launches and recreation. setUp adds a shadow
 * accelerometer to the sensor manager before starting the activity, so readings can be sent to its
 * listener. Helpers read the action bar's selected index and flatten the people and numbers tables
 * into one string for compact asserts.
 */
package com.evnoza.battery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.R;
import com.evnoza.battery.fragments.AreasFragment;
import com.evnoza.battery.fragments.BrowserFragment;
import com.evnoza.battery.fragments.FilesFragment;
import com.evnoza.battery.fragments.LoginFragment;
import com.evnoza.battery.fragments.LogsFragment;
import com.evnoza.battery.fragments.PeopleFragment;
import com.evnoza.battery.fragments.PersonFragment;
import com.evnoza.battery.fragments.TourFragment;
import com.evnoza.battery.fragments.WebFragment;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivityTest extends AppTestCase
{
	/**
	 * A fake accelerometer that setUp adds to the sensor manager before the activity starts.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
	
	@Before
	public void setUp()
	{
		shadowOf(sensors).addSensor(accelerometer);
		start(new Intent());
	}
	
	int selected()
	{
		// The navigation index shows which area the list marks: 0 is the areas screen and -1 means
		// list navigation is off.
		return activity.getSupportActionBar().getSelectedNavigationIndex();
	}
	
	/**
	 * Unlike the base login(), takes any PIN and expects the activity to exist already.
	 */
	void login(String pin)
	{
		type(R.id.pin, pin);
		click(R.id.unlock);
		idle(1000);
	}
	
	@Test
	public void theRightPinShowsTheAreasAndAWrongOneIsRefused()
	{
		login("1234");
		assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
		// A wrong PIN also clears the field.
		assertEquals("", ((TextView) activity.findViewById(R.id.pin)).getText().toString());
		assertTrue(current() instanceof LoginFragment);
		
		login();
		assertTrue(current() instanceof AreasFragment);
	}
	
	@Test
	public void eachAreaOpensFromTheAreasAndTheListAndBackReturns()
	{
		login();
		// Each row holds the button ID, the fragment it must show and the navigation index it must
		// select.
		Object[][] areas = { { R.id.logs, LogsFragment.class, 1 }, { R.id.files, FilesFragment.class, 2 },
				{ R.id.people, PeopleFragment.class, 3 }, { R.id.browser, BrowserFragment.class, -1 }, { R.id.tour, TourFragment.class, 6 } };
		for(Object[] area : areas)
		{
			// Each area is opened once from its button and once through the navigation list, and
			// Back must return to the areas screen both times.
			click((Integer) area[0]);
			assertEquals(area[1], current().getClass());
			assertEquals(area[2], selected());
			activity.onBackPressed();
			assertTrue(current() instanceof AreasFragment);
			
			// The browser leaves list navigation, so its index shows as -1
			activity.onNavigationItemSelected((Integer) area[2] == -1 ? 5 : (Integer) area[2], 0);
			assertEquals(area[1], current().getClass());
			activity.onBackPressed();
			assertTrue(current() instanceof AreasFragment);
			// Returning must also reset the list to index 0.
			assertEquals(0, selected());
		}
	}
	
	@Test
	public void helpOpensTheScreensPageAndAScreenWithoutOneSaysSo()
	{
		login();
		activity.showHelp(R.id.help_logs);
		// The help page's URL travels as the fragment's url argument and is loaded into the
		// WebView that is the fragment's first child.
		assertEquals("file:///android_asset/logs.html", current().getArguments().getString("url"));
		assertEquals("file:///android_asset/logs.html", shadowOf((WebView) ((ViewGroup) current().getView()).getChildAt(0)).getLastLoadedUrl());
		
		// R.id.areas has no help page, so only a toast shows and the help fragment stays.
		activity.showHelp(R.id.areas);
		assertEquals("No help for this screen.", ShadowToast.getTextOfLatestToast());
		assertTrue(current() instanceof WebFragment);
	}
	
	@Test
	public void aStopFinishesWithResult900UnlessAllowKillWasCleared()
	{
		// With allowKill cleared one stop leaves the activity running; by the second stop, after a
		// restart, the flag no longer holds and the activity finishes with result 900.
		activity.setAllowKill(false);
		controller.pause().stop();
		// A second of looper time lets any delayed finish run before the check.
		idle(1000);
		assertFalse(activity.isFinishing());
		
		controller.restart().resume().pause().stop();
		idle(1000);
		assertTrue(activity.isFinishing());
		assertEquals(900, shadowOf(activity).getResultCode());
	}
	
	void reading(float g, long ms)
	{
		// Sends a reading of g times Earth gravity on the X axis; sensor timestamps are
		// nanoseconds, so ms * 1000000 converts from milliseconds.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { g * SensorManager.GRAVITY_EARTH, 0, 0 }).setTimestamp(ms * 1000000).build());
	}
	
	@Test
	public void aShakeClosesIt()
	{
		// 3 g at 1000 ms then 1 g at 1200 ms, 200 ms apart, close the activity; the first reading
		// alone does not.
		reading(3, 1000);
		assertFalse(activity.isFinishing());
		reading(1, 1200);
		assertTrue(activity.isFinishing());
	}
	
	/** The media scan that Android runs on a camera's file output; it hands the file back. */
	public static class MediaScanner extends ContentProvider
	{
		public boolean onCreate() { return true; }
		
		/**
		 * Answers any call by putting arg, as a file URI, under EXTRA_STREAM, so a scan request
		 * gets the photo's own file back.
		 */
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		
		/**
		 * The remaining operations are not used by the test and return null or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
	
	@Test
	public void theCamerasPhotoLandsInTheVaultRootAndACancelledOneLeavesNothing() throws Exception
	{
		// Registered under the media store's authority so calls the app makes there reach
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// A fake camera lets the capture intent resolve, so the camera button starts it for a
		// result.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		login();
		
		// Cancel runs first, then OK, showing that a cancelled capture leaves neither a file nor a
		// row.
		for(int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK })
		{
			click(R.id.camera);
			Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
			File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The camera's output URI must point straight into the vault root, under its file name
			// alone.
			assertEquals(FileSystemHelper.getAbsoluteFile(photo.getName()), photo);
			FileOutputStream out = new FileOutputStream(photo);
			// Only the OK round writes data; the cancelled round leaves an empty file that must be
			// gone afterwards.
			if(result == Activity.RESULT_OK) out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
			out.close();
			
			// As Android returns to this app: stopped with its state saved, the result, then the restart
			controller.pause().saveInstanceState(new Bundle()).stop();
			shadowOf(activity).receiveResult(capture, result, null);
			controller.restart().resume();
			assertTrue(current() instanceof AreasFragment);
			assertEquals(result == Activity.RESULT_OK, photo.exists());
			
			// A vault-root row (path IS NULL) for this file must exist only after OK, typed
			// image/jpeg and named IMG_, eight digits, an underscore, six digits and .jpg.
			Cursor cursor = activity.getContentResolver().query(HiddenData.Tables.Files.CONTENT_URI, null, "file = ? AND path IS NULL", new String[] { photo.getName() }, null);
			assertEquals(result == Activity.RESULT_OK, cursor.moveToFirst());
			if(result == Activity.RESULT_OK)
			{
				assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("type")));
				assertTrue(cursor.getString(cursor.getColumnIndex("name")).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
			}
			cursor.close();
		}
	}
	
	@Test
	public void theBrowserLoadsAnAddressAndBackGoesBack()
	{
		login();
		click(R.id.browser);
		type(R.id.address, "example.com");
		click(R.id.go);
		WebView web = (WebView) activity.findViewById(R.id.web);
		assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
		
		type(R.id.address, "https://example.org/page");
		click(R.id.go);
		assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
		// Two history entries give Back an earlier page to go to.
		shadowOf(web).pushEntryToHistory("http://example.com");
		shadowOf(web).pushEntryToHistory("https://example.org/page");
		
		// With history to return to, Back steps the WebView back once and stays in the browser.
		activity.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(current() instanceof BrowserFragment);
	}
	
	/**
	 * Flattens each person as name, raw number, the normalized form of the first matching number,
	 * the hide_calls and hide_texts flags, and the count of numbers, e.g. "Alice 4155550123
	 * +14155550123 01 1;".
	 */
	String people()
	{
		Cursor cursor = activity.getContentResolver().query(HiddenData.Tables.People.CONTENT_URI, null, null, null, null);
		StringBuilder builder = new StringBuilder();
		while(cursor.moveToNext())
		{
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			Cursor number = activity.getContentResolver().query(HiddenData.Tables.Numbers.CONTENT_URI, new String[] { "value", "normalized", "hide_calls", "hide_texts" }, "person = ?", new String[] { Long.toString(id) }, null);
			number.moveToFirst();
			builder.append(cursor.getString(cursor.getColumnIndex("name"))).append(' ').append(cursor.getString(cursor.getColumnIndex("number_raw")))
					.append(' ').append(number.getString(1)).append(' ').append(number.getInt(2)).append(number.getInt(3)).append(' ').append(number.getCount()).append(';');
			number.close();
		}
		cursor.close();
		return builder.toString();
	}
	
	@Test
	public void aPersonIsAddedEditedAndDeletedAndAnEmptyNameIsRefused() throws Exception
	{
		login();
		click(R.id.people);
		click(R.id.add);
		type(R.id.number, "(415) 555-0123");
		click(R.id.save);
		// Without a name the save is refused and nothing is stored.
		assertEquals("Enter a name and a number.", ShadowToast.getTextOfLatestToast());
		assertEquals("", people());
		
		type(R.id.name, "Alice");
		click(R.id.hide_calls);
		click(R.id.save);
		assertTrue(current() instanceof PeopleFragment);
		// "(415) 555-0123" is kept as 4155550123 and normalized to +14155550123; one click on
		// hide_calls gives 0 for calls while texts stay 1, so both flags start at 1.
		assertEquals("Alice 4155550123 +14155550123 01 1;", people());
		
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// The list fills through a loader, so the test waits for the row before clicking it.
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertTrue(current() instanceof PersonFragment);
		assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		type(R.id.name, "Alicia");
		click(R.id.hide_calls);
		click(R.id.save);
		// A second click turns hide_calls back to 1, and the rename still leaves a single number
		// row.
		assertEquals("Alicia 4155550123 +14155550123 11 1;", people());
		
		final ListView again = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> again.getCount() == 1);
		again.performItemClick(null, 0, again.getAdapter().getItemId(0));
		// Deleting the person also removes their rows in the numbers table.
		click(R.id.delete);
		assertEquals("", people());
		Cursor numbers = activity.getContentResolver().query(HiddenData.Tables.Numbers.CONTENT_URI, null, null, null, null);
		assertEquals(0, numbers.getCount());
		numbers.close();
	}
	
	@Test
	public void theFirstLoginOffersTheTourAndLaterOnesTheDefaultSmsPrompt()
	{
		login();
		// The first login shows a dialog whose positive button opens the tour.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(current() instanceof TourFragment);
		
		// Logins two to four: the dialog view has one child on the second and third, and two on
		// the fourth.
		for(int showing = 1; showing <= 3; showing++)
		{
			start(new Intent());
			login();
			assertEquals(showing < 3 ? 1 : 2, ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildCount());
		}
		((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
		// The second child of the fourth login's dialog is clicked, then the negative button;
		// reset clears the shadow's record so only a dialog from the next login counts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		start(new Intent());
		login();
		// Only the review prompt of the fifth login shows
		assertEquals("Enjoying the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
	
	@Test
	public void aNotificationLaunchOpensTheLogsAfterThePin()
	{
		// An ID extra and a type of text make the login go straight to the logs, index 1.
		start(new Intent().putExtra("com.evnoza.batter.EXTRA_ID", 3L).putExtra("com.evnoza.batter.EXTRA_TYPE", "text"));
		login();
		assertTrue(current() instanceof LogsFragment);
		assertEquals(1, selected());
	}
	
	@Test
	public void aRecreatedActivityKeepsTheShownAreaInTheList()
	{
		login();
		click(R.id.files);
		// Recreation must keep both the shown area and its index 2 in the list, and Back still
		// leads to the areas screen.
		activity = controller.recreate().get();
		idle(1000);
		assertEquals(2, selected());
		activity.onBackPressed();
		assertTrue(current() instanceof AreasFragment);
	}
}
