package com.evnoza.battery.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.providers.Telephony;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the tables and views of HiddenData from hidden.db.
 */
public class HiddenDataProvider extends ContentProvider
{
	private static final List<String> TABLES = Arrays.asList("files", "paths", "people", "numbers", "texts", "calls");
	
	/**
	 * One row per hidden call, text, SMS and MMS. LogCursorAdapter reads day (1), name (3) and
	 * type (4) by index. _id is unique across the four; entry_id is the row's _id in its own table
	 * and number a numbers _id. SMS and MMS come from the attached mmssms.db, matched to numbers by
	 * value or normalized; MMS dates are in seconds.
	 */
	private static final String LOGS = "SELECT c._id * 4 AS _id, date(c.timestamp / 1000, 'unixepoch', 'localtime') AS day, n.person AS person_id,"
			+ " IFNULL(p.name, n.value) AS name, 'call' AS type, c._id AS entry_id, c.number AS number, c.timestamp AS timestamp, NULL AS message"
			+ " FROM calls c JOIN numbers n ON n._id = c.number LEFT JOIN people p ON p._id = n.person"
			+ " UNION ALL SELECT t._id * 4 + 1, date(t.timestamp / 1000, 'unixepoch', 'localtime'), t.person, p.name, 'text', t._id,"
			+ " (SELECT _id FROM numbers WHERE person = t.person ORDER BY active DESC LIMIT 1), t.timestamp, t.message"
			+ " FROM texts t JOIN people p ON p._id = t.person"
			+ " UNION ALL SELECT s._id * 4 + 2, date(s.date / 1000, 'unixepoch', 'localtime'), n.person, IFNULL(p.name, s.address), 'sms', s._id, n._id, s.date, s.body"
			+ " FROM mmssms.sms s JOIN numbers n ON n._id = (SELECT _id FROM numbers WHERE value = s.address OR normalized = s.address LIMIT 1) LEFT JOIN people p ON p._id = n.person"
			+ " UNION ALL SELECT m._id * 4 + 3, date(m.date, 'unixepoch', 'localtime'), n.person, IFNULL(p.name, m.address), 'mms', m._id, n._id, m.date * 1000, m.sub"
			+ " FROM mmssms.mms m JOIN numbers n ON n._id = (SELECT _id FROM numbers WHERE value = m.address OR normalized = m.address LIMIT 1) LEFT JOIN people p ON p._id = n.person";
	
	private SQLiteOpenHelper helper;
	private boolean attached;
	
	@Override
	public boolean onCreate()
	{
		helper = new SQLiteOpenHelper(getContext(), "hidden.db", null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE paths (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, parent INTEGER, path TEXT)");
				db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, file TEXT, path INTEGER, origin TEXT, encrypted INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, number_raw TEXT, show_notification INTEGER DEFAULT 0, notification TEXT)");
				db.execSQL("CREATE TABLE numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER, value TEXT, normalized TEXT, active INTEGER DEFAULT 1, hide_calls INTEGER DEFAULT 0, hide_texts INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE texts (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER, message TEXT, sent INTEGER DEFAULT 0, timestamp INTEGER, new INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER, timestamp INTEGER, new INTEGER DEFAULT 1)");
				db.execSQL("CREATE VIEW fs AS SELECT _id, 1 AS type, name, parent, NULL AS item_type FROM paths"
						+ " UNION ALL SELECT _id, 2 AS type, name, path AS parent, type AS item_type FROM files");
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
		};
		
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String name = uri.getPathSegments().get(0);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor;
		
		if(name.equals("fs"))
		{
			// Folders first, then by name
			cursor = db.query("fs", projection, selection, selectionArgs, null, null, sortOrder != null ? sortOrder : "type, name COLLATE NOCASE");
		}
		else if(name.equals("logs"))
		{
			attachMessageStore(db);
			
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("(" + LOGS + ")");
			cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder != null ? sortOrder : "timestamp DESC");
		}
		else
		{
			cursor = db.query(getTable(uri, TABLES), projection, getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
		}
		
		cursor.setNotificationUri(getContext().getContentResolver(), HiddenData.CONTENT_URI);
		
		return cursor;
	}
	
	/**
	 * The MIME type of one Files row; null for anything else.
	 */
	@Override
	public String getType(Uri uri)
	{
		String type = null;
		
		if(uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("files"))
		{
			Cursor cursor = query(uri, new String[] { "type" }, null, null, null);
			if(cursor.moveToFirst()) type = cursor.getString(0);
			cursor.close();
		}
		
		return type;
	}
	
	/**
	 * Opens the file of one Files row for reading, so that a viewer with a read grant can show it.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		if(uri.getPathSegments().size() != 2 || !uri.getPathSegments().get(0).equals("files")) throw new FileNotFoundException(uri.toString());
		
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT f.file, p.path FROM files f LEFT JOIN paths p ON p._id = f.path WHERE f._id = ?",
				new String[] { uri.getLastPathSegment() });
		
		try
		{
			if(!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
			
			File file = cursor.isNull(1) ? FileSystemHelper.getAbsoluteFile(cursor.getString(0)) : FileSystemHelper.getAbsoluteFile(cursor.getString(1), cursor.getString(0));
			
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		finally
		{
			cursor.close();
		}
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String table = getTable(uri, TABLES);
		long id = helper.getWritableDatabase().insert(table, null, values);
		
		if(id == -1) return null;
		
		notifyChange();
		
		return ContentUris.withAppendedId(Uri.withAppendedPath(HiddenData.CONTENT_URI, table), id);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		
		if(uri.equals(HiddenData.Views.Logs.CONTENT_URI))
		{
			// The hidden calls and texts that match; SMS and MMS are deleted through Telephony
			count = db.delete("calls", selection, selectionArgs) + db.delete("texts", selection, selectionArgs);
		}
		else
		{
			count = db.delete(getTable(uri, TABLES), getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
		}
		
		notifyChange();
		
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = helper.getWritableDatabase().update(getTable(uri, TABLES), values, getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
		
		notifyChange();
		
		return count;
	}
	
	private synchronized void attachMessageStore(SQLiteDatabase db)
	{
		if(!attached)
		{
			// TelephonyProvider makes mmssms.db on its first query
			getContext().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "0", null, null).close();
			db.execSQL("ATTACH DATABASE ? AS mmssms", new Object[] { getContext().getDatabasePath("mmssms.db").getPath() });
			attached = true;
		}
	}
	
	private void notifyChange()
	{
		getContext().getContentResolver().notifyChange(HiddenData.CONTENT_URI, null);
	}
	
	public static String getTable(Uri uri, List<String> tables)
	{
		String table = uri.getPathSegments().get(0);
		
		if(!tables.contains(table)) throw new IllegalArgumentException("Unknown URI " + uri);
		
		return table;
	}
	
	/**
	 * A URI that ends in an id narrows the selection to that row.
	 */
	public static String getSelection(Uri uri, String selection)
	{
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}
	
	public static String[] getSelectionArgs(Uri uri, String[] selectionArgs)
	{
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}
}
