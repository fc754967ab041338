/*
 * Encrypts two databases into backup files on a background thread, and decrypts them back on the
 * caller's thread when the local copies are missing. Backup requests coalesce: at most one worker
 * runs at a time. A request made while it runs sets a flag that makes the worker do one more pass.
 */
package com.evnoza.battery;

import android.content.Context;

import com.evnoza.battery.helpers.EncryptionHelper;
import com.evnoza.battery.helpers.FileSystemHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class AppBackup
{
	/**
	 * True while a worker thread exists. It is only read or written while holding the class
	 * monitor.
	 */
	private static boolean working = false;
	/**
	 * Set by requests that arrive while a worker is busy. The worker reads it to decide whether to
	 * loop again.
	 */
	private static boolean pending = false;
	// The class itself, so that requestBackup, which is synchronized on it, holds the same lock.
	private static Object lock = AppBackup.class;

	public static synchronized void requestBackup(Context context)
	{
		if(!working)
		{
			working = true;
			
			try
			{
				// Backup names are name-based UUIDs of the database names, so requestRestore and
				// App.onCreate derive the same files.
				File hiddenBackupFile = FileSystemHelper.getAbsoluteFile(UUID.nameUUIDFromBytes("hidden.db".getBytes("UTF-8")).toString());
				File hiddenDatabaseFile = context.getDatabasePath("hidden.db");
	
				File mmssmsBackupFile = FileSystemHelper.getAbsoluteFile(UUID.nameUUIDFromBytes("mmssms.db".getBytes("UTF-8")).toString());
				File mmssmsDatabaseFile = context.getDatabasePath("mmssms.db");
				
				// The key is fetched before the thread starts. On its first use, getBackupKey
				// creates and saves it.
				String key = App.Settings.getBackupKey();
				
				new Thread(new Runnable()
				{
					public void run()
					{
						boolean running = true;
						
						while(running)
						{
							synchronized (lock)
							{
								// Clearing the flag before encrypting means any request made
								// during the encryption triggers another pass with fresher data.
								pending = false;
							}
							
							try
							{
								EncryptionHelper.encrypt(hiddenDatabaseFile, hiddenBackupFile, key);
								EncryptionHelper.encrypt(mmssmsDatabaseFile, mmssmsBackupFile, key);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
	
							synchronized (lock)
							{
								// Checking pending and clearing working in one locked step means
								// no request is lost. A new request either still sees working and
								// sets pending, or sees it cleared and starts a fresh thread.
								if(!pending) running = working = false;
							}
						}
					}
				}).start();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			synchronized (lock)
			{
				pending = true;
			}
		}
	}
	
	public static void requestRestore(Context context)
	{
		try
		{
			File backupFile = FileSystemHelper.getAbsoluteFile(UUID.nameUUIDFromBytes("hidden.db".getBytes("UTF-8")).toString());
			File databaseFile = context.getDatabasePath("hidden.db");
	
			// Each database is restored on its own, and only when its local file is missing and
			// its backup exists. Decryption errors are swallowed.
			if(!databaseFile.exists() && backupFile.exists())
			{
				try
				{
					EncryptionHelper.decrypt(backupFile, databaseFile, App.Settings.getBackupKey());
				}
				catch (Exception e) { }
			}

			backupFile = FileSystemHelper.getAbsoluteFile(UUID.nameUUIDFromBytes("mmssms.db".getBytes("UTF-8")).toString());
			databaseFile = context.getDatabasePath("mmssms.db");

			if(!databaseFile.exists() && backupFile.exists())
			{
				try
				{
					EncryptionHelper.decrypt(backupFile, databaseFile, App.Settings.getBackupKey());
				}
				catch (Exception e) { }
			}
		}
		catch(UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
	}
}
