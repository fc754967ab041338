/*
 * Sets up the app when its process starts. It first loads the shared typeface and creates the
 * static config, settings and subscription objects. On a first start it builds a directory tree
 * under a base path and picks one generated folder at random as the root. It stores that folder's
 * relative path both in settings and in a Base64 file named from the package. It then restores or
 * backs up the databases. Last, it registers push messaging and third-party SDKs according to
 * resource flags.
 */
package com.evnoza.battery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.aarki.AarkiContact;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.evnoza.battery.activities.InfoActivity;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.helpers.GCMHelpers;
import com.evnoza.managers.SubscriptionManager;
import com.evnoza.mms.MmsApp;
import com.evnoza.providers.telephony.TelephonyProvider;
import com.evnoza.services.ApiIntentService;
import com.evnoza.utilities.DeviceUtils;
import com.evnoza.utilities.StringUtils;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

public class App extends MmsApp
{
	/**
	 * These statics are assigned in onCreate, so they stay null until the application object has
	 * been created.
	 */
	public static AppConfig Config;
	public static AppSettings Settings;

	public static SubscriptionManager SubscriptionManager;
	
	public void onCreate()
	{
		super.onCreate();
		
		AppTheme.init(this);
		
		Config = new AppConfig(this);
		Settings = new AppSettings(this);
		SubscriptionManager = new SubscriptionManager(this);
		
		// Load new APNs into the telephony provider if necessary
		TelephonyProvider.loadNewApnsIfNecessary(this);
		
		// Reading the path and writing it straight back stores the default from getBaseFilePath on
		// the first start, so later reads return the stored value instead of computing a new one.
		String baseFilePath = Settings.getBaseFilePath();
		Settings.setBaseFilePath(baseFilePath);
		
		File file = new File(baseFilePath);
		
		// The tree is built only when the base directory is missing and mkdirs succeeds. Otherwise
		// the root path must come from settings or from the file read below.
		if(!file.exists())
		{
			if(file.mkdirs())
			{	
				ArrayList<File> files = new ArrayList<File>();
				FileSystemHelper.generateFileSystem(file, 10, files);
				
				// Math.random() is in [0,1), so the index falls in [0, size-1]. For example, with
				// 10 files and 0.37 the index is 3.
				int index = (int)(Math.random() * files.size());
				File rootFile = files.get(index);
				// The root is kept relative to the base. For a base of /sdcard/.temp and a chosen
				// /sdcard/.temp/a/b, the stored value is /a/b.
				String rootFilePath = rootFile.getAbsolutePath().replace(file.getAbsolutePath(), "");
				Settings.setRootFilePath(rootFilePath);
				
				try
				{
					// nameUUIDFromBytes gives the same name-based UUID for the same package name
					// on every start, so the file written here is found again below.
					File uuidFile = new File(file, UUID.nameUUIDFromBytes(getPackageName().getBytes("UTF-8")).toString());
					FileOutputStream fos = new FileOutputStream(uuidFile);
					fos.write(Base64.encode(Settings.getRootFilePath().getBytes("UTF-8"), Base64.DEFAULT));
					fos.close();
				}
				catch (FileNotFoundException e1) { }
				catch (UnsupportedEncodingException e) { }
				catch (IOException e) { }
			}
		}
		
		try
		{
			File uuidFile = new File(file, UUID.nameUUIDFromBytes(getPackageName().getBytes("UTF-8")).toString());
			// The buffer is sized to the file length. If the file is absent, FileInputStream
			// throws and the catch skips both the root recovery and the backup step.
			byte[] buffer = new byte[(int)uuidFile.length()];
			FileInputStream fis = new FileInputStream(uuidFile);
			fis.read(buffer);
			fis.close();
			
			// Settings win when they already hold a root. The file is used only to refill an empty
			// value, for example after the preferences were cleared while the tree on storage
			// remained.
			if(StringUtils.isNullOrEmpty(Settings.getRootFilePath())) Settings.setRootFilePath(new String(Base64.decode(buffer, Base64.DEFAULT), "UTF-8"));
			
			File backupFile = FileSystemHelper.getAbsoluteFile(UUID.nameUUIDFromBytes("hidden.db".getBytes("UTF-8")).toString());
			File databaseFile = getDatabasePath("hidden.db");
	
			// A restore is chosen only when the local hidden.db is gone and its backup exists. In
			// every other case the current databases are backed up.
			if(!databaseFile.exists() && backupFile.exists())
			{
				// Restore hidden.db and mmssms.db from their backups
				AppBackup.requestRestore(this);
			}
			else
			{
				AppBackup.requestBackup(this);
			}
		}
		catch(Exception e)
		{
			
		}
		
		// register runs whether or not the file and backup steps above succeeded.
		register();
	}
	
	public void register()
	{
		Resources resources = getResources();
		
		if(Config.isFlurryAnalyticsEnabled())
		{		
			FlurryAgent.setUserId(DeviceUtils.getDeviceId(this));
		}
		
		if(Config.isGoogleCloudMessagingEnabled())
		{
			try
			{
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				String regId = GCMRegistrar.getRegistrationId(this);
				
				// An empty ID means the device has no push registration yet. A stored ID that the
				// server has not confirmed is sent to ApiIntentService together with a callback.
				if(regId.equals(""))
				{
					GCMHelpers.register(getApplicationContext());
				}
				else if(!GCMRegistrar.isRegisteredOnServer(this))
				{
					Intent intent = new Intent(this, ApiIntentService.class);
					intent.setAction(ApiIntentService.ACTION_ADD_NOTIFICATION_REGISTRATION);
					intent.putExtra("packageName", getPackageName());
					intent.putExtra("regId", regId);
				
					ResultReceiver receiver = new ResultReceiver(null)
					{
						// With a null handler, the result may arrive on any thread. Code 1 marks
						// the ID as registered on the server, code 2 clears that mark, and other
						// codes change nothing.
						protected void onReceiveResult(int resultCode, Bundle resultData)
						{
							switch(resultCode)
							{
								case 1:
								{
									GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);
									break;
								}
								case 2:
								{
									GCMRegistrar.setRegisteredOnServer(getApplicationContext(), false);
									break;
								}
							}
						}
					};
					intent.putExtra("callback", receiver);
					startService(intent);
				}
			}
			catch(UnsupportedOperationException e)
			{
				e.printStackTrace();
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();			
			}
		}
		
		if(resources.getBoolean(R.bool.use_tapjoy))
		{
			String tapjoyId = getString(R.string.tapjoy_id);
			String tapjoyKey = getString(R.string.tapjoy_key);		
			
			TapjoyConnect.requestTapjoyConnect(this, tapjoyId, tapjoyKey);
		}
		
		if(resources.getBoolean(R.bool.use_aarki))
		{
			String aarkiKey = getString(R.string.aarki_key);
			String aarkiTag = getString(R.string.aarki_tag);
	
			AarkiContact.registerApp(this, aarkiKey, aarkiTag);
		}
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing InfoActivity in the task,
	 * and the EXIT extra is passed for InfoActivity to read.
	 */
	public static final void killActivities(Context context)
	{
		Intent intent = new Intent(context, InfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		context.startActivity(intent);
	}

	/**
	 * A static counter, so it starts again at 0 whenever the process restarts.
	 */
	public static int adCount = 0;
}
