/*
 * Settings screen that stores its values in the app's named shared-preferences file and blocks
 * screenshots of the window. When the base file path preference changes, the listener moves the
 * whole directory from the current path to the new one before the new value is accepted. Returning
 * false from that listener makes the preference framework keep the old value.
 */
package com.evnoza.battery.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.evnoza.battery.App;
import com.evnoza.battery.AppSettings;
import com.evnoza.battery.R;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.helpers.FlurryHelper;

import java.io.File;
import java.io.IOException;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Prevent screenshots
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		
		// Set the preference file name
		this.getPreferenceManager().setSharedPreferencesName(AppSettings.SHARED_PREFS_NAME);
		
		// Add the preferences to the view
    	this.addPreferencesFromResource(R.xml.settings);
    	
    	// Set the on change listener for the base file path
    	this.findPreference("baseFilePath").setOnPreferenceChangeListener(
    			new Preference.OnPreferenceChangeListener() {
			
			// Runs before the new value is saved. Only a true result lets the preference store it.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean result = false;
				
				FlurryHelper.logVaultChanged();
					
				// Move the existing files
				File oldBase = new File(App.Settings.getBaseFilePath());
				File newBase = new File((String)newValue);
					
				// Choosing the same absolute path leaves result false, so the unchanged value is
				// not written again.
				if (!oldBase.getAbsolutePath().equals(newBase.getAbsolutePath())) {
			    	// renameTo can fail, for example when the two paths are on different storage
			    	// volumes. In that case the directory is copied and the old one is deleted
			    	// instead.
			    	if (!oldBase.renameTo(newBase)) {
			    		try {
							FileSystemHelper.copyDirectory(oldBase, newBase);
							FileSystemHelper.deleteDirectory(oldBase);
						} catch (IOException e) {
							// Removes the partly copied target so a failed move leaves only the
							// original directory. It then returns false so the setting still
							// points there.
							FileSystemHelper.deleteDirectory(newBase);
							Toast.makeText(SettingsActivity.this, "Unable to move files.", Toast.LENGTH_SHORT).show();
							return result;
						}
			    	}
			    	
			    	// Reached after either a successful rename or a full copy and delete.
			    	result = true;
		    	}
				
				return result;
			}
		});
	}

}
