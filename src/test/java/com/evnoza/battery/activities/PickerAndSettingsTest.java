/*
 * Tests two entry points outside MainActivity. PickerActivity answers another app's GET_CONTENT
 * request with vault files filtered by MIME type. The settings screen's base path preference
 * either moves the vault or refuses the new path. pick() resolves the intent through the package
 * manager, so the manifest's filter is tested as well.
 */
package com.evnoza.battery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;

import com.evnoza.battery.App;
import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class PickerAndSettingsTest extends AppTestCase
{
	/** Started as another app starts it: its intent resolved, then the activity it names. */
	PickerActivity pick(String type)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
		// Resolution must land on PickerActivity, showing its intent filter covers GET_CONTENT
		// with OPENABLE for the type.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		assertEquals(PickerActivity.class.getName(), info.name);
		return Robolectric.buildActivity(PickerActivity.class, intent.setClassName(info.packageName, info.name)).setup().get();
	}
	
	@Test
	public void anotherAppsRequestListsTheMatchingFilesAndCanReadThePickedOne() throws Exception
	{
		String[][] files = { { "notes.txt", "text/plain" }, { "beach.png", "image/png" }, { "sea.jpg", "image/jpeg" } };
		long[] ids = new long[files.length];
		for(int i = 0; i < files.length; i++)
		{
			// Each row names a disk file of the same name in the vault root whose content is that
			// name, so reading it back shows which file was served.
			ids[i] = insert(HiddenData.Tables.Files.CONTENT_URI, "name", files[i][0], "type", files[i][1], "file", files[i][0]);
			Files.write(FileSystemHelper.getAbsoluteFile(files[i][0]).toPath(), files[i][0].getBytes("UTF-8"));
		}
		PickerActivity picker = pick("image/*");
		
		assertEquals(2, picker.getListAdapter().getCount());
		// The first listed item is beach.png, the second row inserted; the result must name it by
		// ID, carry its type and grant read access.
		picker.getListView().performItemClick(null, 0, picker.getListAdapter().getItemId(0));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, ids[1]) + " image/png", result.getData() + " " + result.getType());
		assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Opening the returned URI through the resolver yields beach.png's bytes.
		InputStream in = picker.getContentResolver().openInputStream(result.getData());
		assertEquals("beach.png", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		assertTrue(picker.isFinishing());
		
		assertEquals(3, pick("*/*").getListAdapter().getCount());
	}
	
	@SuppressWarnings("deprecation")
	@Test
	public void aNewVaultPathMovesTheVaultAndAnUnwritableOneKeepsTheOld()
	{
		// The preference's change listener decides whether a path is accepted; the test calls it
		// directly with each candidate.
		EditTextPreference path = (EditTextPreference) Robolectric.setupActivity(SettingsActivity.class).findPreference("baseFilePath");
		File old = new File(App.Settings.getBaseFilePath());
		File root = new File(old, App.Settings.getRootFilePath());
		
		// An unwritable target is rejected with a toast and the old root stays in place.
		assertFalse(path.getOnPreferenceChangeListener().onPreferenceChange(path, "/proc/vault"));
		assertEquals("Unable to move files.", ShadowToast.getTextOfLatestToast());
		assertTrue(root.isDirectory());
		
		File moved = new File(old.getParentFile(), "moved");
		// A writable sibling named moved is accepted; afterwards the root exists under the new
		// base and the old base is gone.
		assertTrue(path.getOnPreferenceChangeListener().onPreferenceChange(path, moved.getPath()));
		path.setText(moved.getPath());
		assertEquals(moved.getPath(), App.Settings.getBaseFilePath());
		assertTrue(new File(moved, App.Settings.getRootFilePath()).isDirectory());
		assertFalse(old.exists());
	}
}
