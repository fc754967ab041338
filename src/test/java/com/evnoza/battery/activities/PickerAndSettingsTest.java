package com.evnoza.battery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.evnoza.battery.App;
import com.evnoza.battery.AppTestCase;
import com.evnoza.battery.providers.HiddenData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PickerAndSettingsTest extends AppTestCase
{
	@Test
	public void thePickerListsMatchingFilesAndReturnsThePickedOnesUri()
	{
		insert(HiddenData.Tables.Files.CONTENT_URI, "name", "notes.txt", "type", "text/plain", "file", "a");
		long photo = insert(HiddenData.Tables.Files.CONTENT_URI, "name", "beach.png", "type", "image/png", "file", "b");
		PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, new Intent(Intent.ACTION_GET_CONTENT).setType("image/")).setup().get();
		
		assertEquals(1, picker.getListAdapter().getCount());
		picker.getListView().performItemClick(null, 0, picker.getListAdapter().getItemId(0));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, photo), shadowOf(picker).getResultIntent().getData());
		assertTrue(picker.isFinishing());
	}
	
	@SuppressWarnings("deprecation")
	@Test
	public void aNewVaultPathMovesTheVaultAndAnUnwritableOneKeepsTheOld()
	{
		EditTextPreference path = (EditTextPreference) Robolectric.setupActivity(SettingsActivity.class).findPreference("baseFilePath");
		File old = new File(App.Settings.getBaseFilePath());
		File root = new File(old, App.Settings.getRootFilePath());
		
		assertFalse(path.getOnPreferenceChangeListener().onPreferenceChange(path, "/proc/vault"));
		assertEquals("Unable to move files.", ShadowToast.getTextOfLatestToast());
		assertTrue(root.isDirectory());
		
		File moved = new File(old.getParentFile(), "moved");
		assertTrue(path.getOnPreferenceChangeListener().onPreferenceChange(path, moved.getPath()));
		path.setText(moved.getPath());
		assertEquals(moved.getPath(), App.Settings.getBaseFilePath());
		assertTrue(new File(moved, App.Settings.getRootFilePath()).isDirectory());
		assertFalse(old.exists());
	}
}
