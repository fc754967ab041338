/*
 * Checks that starting the app writes encrypted backups of hidden.db and mmssms.db, and that a
 * later start with both databases deleted restores their rows. restores() finds a backup by the
 * name-based UUID of the database name among the vault's files and reports whether it decrypts
 * with a given key. read() returns the first column of a query's first row from a database file
 * opened read-only.
 */
package com.evnoza.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnoza.battery.helpers.EncryptionHelper;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.providers.Telephony;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

public class AppBackupTest extends AppTestCase
{
	App app = (App) RuntimeEnvironment.getApplication();
	
	boolean restores(String database, String key) throws Exception
	{
		try
		{
			// The backup's file name is the UUID derived from the database name's UTF-8 bytes, so
			// the test can find it without asking the app; any exception while decrypting counts
			// as a failed restore.
			EncryptionHelper.decrypt(FileSystemHelper.getAbsoluteFile(UUID.nameUUIDFromBytes(database.getBytes("UTF-8")).toString()), File.createTempFile("backup", null), key);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	String read(String database, String query)
	{
		// Opens the file at the app's database path read-only, so the check itself cannot change
		// the restored database.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		db.close();
		return value;
	}
	
	@Test
	public void aStartBacksTheDatabasesUpAndOneWithoutHiddenDbRestoresThem() throws Exception
	{
		insert(HiddenData.Tables.People.CONTENT_URI, "name", "Alice");
		insert(Telephony.Sms.CONTENT_URI, "address", "5550100", "body", "Hi", "date", 1, "type", 1);
		
		// This first start is the one that writes the backups of the rows inserted above.
		app.onCreate();
		// Polls because the backups may not exist yet when onCreate returns; both must decrypt
		// with the key the app keeps in its settings.
		waitFor(() -> restores("hidden.db", App.Settings.getBackupKey()) && restores("mmssms.db", App.Settings.getBackupKey()));
		// The key is no public name
		assertFalse(restores("hidden.db", app.getPackageName()));
		// Deleting both databases sends the next onCreate down its restore path.
		app.getDatabasePath("hidden.db").delete();
		app.getDatabasePath("mmssms.db").delete();
		app.onCreate();
		
		assertEquals("Alice", read("hidden.db", "SELECT name FROM people"));
		assertEquals("Hi", read("mmssms.db", "SELECT body FROM sms"));
	}
}
