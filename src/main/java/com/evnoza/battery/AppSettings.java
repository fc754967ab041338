/*
 * Wraps the private "settings" preferences in typed getters and setters. Each getter supplies a
 * default, and each setter writes through save. getBackupKey is the one getter that may also
 * write.
 */
package com.evnoza.battery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class AppSettings
{
	public static final String SHARED_PREFS_NAME = "settings";
	
	private SharedPreferences preferences;
	
	protected AppSettings(Context context)
	{
		preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public String getPin()
	{
		// "8888" is returned until setPin stores a value.
		return preferences.getString("pin", "8888");
	}
	
	public void setPin(String pin)
	{
		save(preferences.edit().putString("pin", pin));
	}
	
	public String getEmail()
	{
		return preferences.getString("email", null);
	}
	
	public void setEmail(String email)
	{
		save(preferences.edit().putString("email", email));
	}
	
	/**
	 * The key of the database backups, made once at random and kept only in these private settings.
	 */
	public String getBackupKey()
	{
		String key = preferences.getString("backupKey", null);
		if(key == null)
		{
			// The first call generates a random UUID and stores it, and later calls return that
			// same string. If the preferences are cleared, a new key is made, and it cannot
			// decrypt backups made under the old one.
			key = UUID.randomUUID().toString();
			save(preferences.edit().putString("backupKey", key));
		}
		return key;
	}
	
	public String getRootFilePath()
	{
		// An empty string means no root has been chosen yet, and App.onCreate tests for exactly
		// that.
		return preferences.getString("rootFilePath", "");
	}

	public void setRootFilePath(String rootPath)
	{
		save(preferences.edit().putString("rootFilePath", rootPath));
	}

	public String getBaseFilePath()
	{
		return preferences.getString("baseFilePath", new File(Environment.getExternalStorageDirectory(), ".temp/").getAbsolutePath());
	}

	public void setBaseFilePath(String basePath)
	{
		save(preferences.edit().putString("baseFilePath", basePath));
	}
	
	public boolean isCloseOnFileOpenEnabled()
	{
		return preferences.getBoolean("closeOnFileOpenEnabled", false);
	}

	public void setCloseOnFileOpenEnabled(boolean closeOnOpenFile)
	{
		save(preferences.edit().putBoolean("closeOnFileOpenEnabled", closeOnOpenFile));
	}
	
	public boolean isShakeToCloseEnabled()
	{
		return preferences.getBoolean("shakeToCloseEnabled", true);
	}
	
	public void setShakeToCloseEnabled(boolean shakeToCloseEnabled)
	{
		save(preferences.edit().putBoolean("shakeToCloseEnabled", shakeToCloseEnabled));
	}
	
	public int getShakeToCloseSensitivity()
	{
		// The stored value is twice the setter's argument. The default of 2 corresponds to calling
		// the setter with 1.0.
		return preferences.getInt("shakeToCloseSensitivity", 2);
	}
	
	public void setShakeToCloseSensitivity(double shakeToCloseSensitivity)
	{
		// The doubled value is truncated toward zero. For example, 1.7 becomes 3.4 and is stored
		// as 3.
		save(preferences.edit().putInt("shakeToCloseSensitivity", (int)(shakeToCloseSensitivity * 2)));
	}
	
	public boolean isNotificationSoundOn()
	{
		return preferences.getBoolean("notificationSoundOn", false);
	}

	public void setNotificationSoundOn(boolean notificationSoundOn)
	{
		save(preferences.edit().putBoolean("notificationSoundOn", notificationSoundOn));		
	}
	
	public boolean isFirstRun()
	{
		return preferences.getBoolean("firstRun", true);
	}

	public void setFirstRun(boolean firstRun)
	{
		save(preferences.edit().putBoolean("firstRun", firstRun));		
	}

	public boolean doShowFileHelp()
	{
		return preferences.getBoolean("showFileHelp", true);
	}

	public void setShowFileHelp(boolean doShowFileHelp)
	{
		save(preferences.edit().putBoolean("showFileHelp", doShowFileHelp));		
	}

	public boolean doShowFilesHint()
	{
		return preferences.getBoolean("showFilesHint", true);
	}

	public void setShowFilesHint(boolean doShowFilesHint)
	{
		save(preferences.edit().putBoolean("showFilesHint", doShowFilesHint));		
	}
	
	// Backwards compatibility
	@SuppressLint("NewApi")
	private void save(SharedPreferences.Editor editor)
	{
		// apply does not exist before Gingerbread, so older releases use the synchronous commit.
		// Newer ones use apply, which updates memory at once and writes to disk in the background.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            editor.commit();
        } 
        else
        {
            editor.apply();
        }
	}
}
