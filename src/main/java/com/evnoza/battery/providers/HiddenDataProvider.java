package com.evnoza.battery.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the tables and views of HiddenData from hidden.db.
 */
public class HiddenDataProvider extends ContentProvider
{
	private static final List<String> TABLES = Arrays.asList("files", "paths", "people", "numbers", "texts", "calls");
	
	private SQLiteOpenHelper helper;
	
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
		else
		{
			cursor = db.query(getTable(uri), projection, getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
		}
		
		cursor.setNotificationUri(getContext().getContentResolver(), HiddenData.CONTENT_URI);
		
		return cursor;
	}
	
	@Override
	public String getType(Uri uri)
	{
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String table = getTable(uri);
		long id = helper.getWritableDatabase().insert(table, null, values);
		
		if(id == -1) return null;
		
		notifyChange();
		
		return ContentUris.withAppendedId(Uri.withAppendedPath(HiddenData.CONTENT_URI, table), id);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = helper.getWritableDatabase().delete(getTable(uri), getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
		
		notifyChange();
		
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = helper.getWritableDatabase().update(getTable(uri), values, getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
		
		notifyChange();
		
		return count;
	}
	
	private void notifyChange()
	{
		getContext().getContentResolver().notifyChange(HiddenData.CONTENT_URI, null);
	}
	
	private static String getTable(Uri uri)
	{
		String table = uri.getPathSegments().get(0);
		
		if(!TABLES.contains(table)) throw new IllegalArgumentException("Unknown URI " + uri);
		
		return table;
	}
	
	/**
	 * A URI that ends in an id narrows the selection to that row.
	 */
	private static String getSelection(Uri uri, String selection)
	{
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}
	
	private static String[] getSelectionArgs(Uri uri, String[] selectionArgs)
	{
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}
}
