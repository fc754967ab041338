/*
 * Keeps SMS, MMS and carrier rows in a private SQLite database and serves them through query,
 * insert and delete. The table, selection and arguments are built from the uri by
 * HiddenDataProvider's helpers against the TABLES list. Each change notifies the root Telephony
 * uri, which is also the uri every returned cursor watches. The static loadNewApnsIfNecessary
 * refills the carriers through the same resolver calls, keyed by a version number kept in
 * preferences.
 */
package com.evnoza.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.evnoza.battery.R;
import com.evnoza.battery.providers.HiddenDataProvider;
import com.evnoza.providers.Telephony;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the sms and mms tables of mmssms.db, and the carriers table that holds the APNs of
 * res/xml/apns.xml.
 */
public class TelephonyProvider extends ContentProvider
{
	private static final String TAG = "TelephonyProvider";
	/**
	 * The table names passed to HiddenDataProvider.getTable on each call.
	 */
	private static final List<String> TABLES = Arrays.asList("sms", "mms", "carriers");
	private static final Uri CARRIERS_URI = Uri.withAppendedPath(Telephony.CONTENT_URI, "carriers");
	private static final String[] APN_COLUMNS = { "carrier", "mcc", "mnc", "apn", "mmsc", "mmsproxy", "mmsport", "type" };
	
	private SQLiteOpenHelper helper;
	
	@Override
	public boolean onCreate()
	{
		// Tables are made only when the database is first created; onUpgrade does nothing, so
		// raising the version alone changes no schema.
		helper = new SQLiteOpenHelper(getContext(), "mmssms.db", null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, sub TEXT, date INTEGER, read INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, carrier TEXT, mcc TEXT, mnc TEXT, apn TEXT, mmsc TEXT, mmsproxy TEXT, mmsport TEXT, type TEXT)");
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
		};
		
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = helper.getReadableDatabase().query(HiddenDataProvider.getTable(uri, TABLES), projection, HiddenDataProvider.getSelection(uri, selection),
				HiddenDataProvider.getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
		// Watching the root uri means a cursor on any table is told of a change to any of the
		// three, since insert and delete notify that same uri.
		cursor.setNotificationUri(getContext().getContentResolver(), Telephony.CONTENT_URI);
		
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
		long id = helper.getWritableDatabase().insert(HiddenDataProvider.getTable(uri, TABLES), null, values);
		
		// SQLiteDatabase.insert returns -1 on failure; in that case null is returned and no change
		// is announced.
		if(id == -1) return null;
		
		getContext().getContentResolver().notifyChange(Telephony.CONTENT_URI, null);
		
		// The new id is appended to the given uri: the sms uri plus id 7 ends in sms/7.
		return ContentUris.withAppendedId(uri, id);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = helper.getWritableDatabase().delete(HiddenDataProvider.getTable(uri, TABLES), HiddenDataProvider.getSelection(uri, selection),
				HiddenDataProvider.getSelectionArgs(uri, selectionArgs));
		
		getContext().getContentResolver().notifyChange(Telephony.CONTENT_URI, null);
		
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Rows can only be added or removed; any call to update gets this exception.
		throw new UnsupportedOperationException("Update is not supported: " + uri);
	}
	
	/**
	 * Replaces the carriers with the entries of res/xml/apns.xml when its version is newer than
	 * the one loaded last.
	 */
	public static void loadNewApnsIfNecessary(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("telephony", Context.MODE_PRIVATE);
		XmlResourceParser parser = context.getResources().getXml(R.xml.apns);
		ContentResolver resolver = context.getContentResolver();
		
		try
		{
			// Skips to the first start tag, the root element, whose version attribute identifies
			// the file. A missing or non-numeric value throws, ends in the catch and changes
			// nothing.
			while(parser.next() != XmlPullParser.START_TAG) { }
			int version = Integer.parseInt(parser.getAttributeValue(null, "version"));
			
			// The default -1 loads any version from 0 up the first time. With 3 stored, a file at
			// version 3 returns here and one at version 4 reloads.
			if(version <= preferences.getInt("apnsVersion", -1)) return;
			
			// All carriers are cleared first, so the table holds only the new file's entries.
			resolver.delete(CARRIERS_URI, null, null);
			
			while(parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("apn"))
				{
					ContentValues values = new ContentValues();
					for(String column : APN_COLUMNS)
					{
						// Any attribute that an apn element lacks is stored as null.
						values.put(column, parser.getAttributeValue(null, column));
					}
					resolver.insert(CARRIERS_URI, values);
				}
			}
			
			// The version is stored only after every insert, so a failure partway keeps the old
			// version, and the next call clears and loads again.
			preferences.edit().putInt("apnsVersion", version).commit();
		}
		catch(Exception e)
		{
			Log.e(TAG, "Unable to load the APNs", e);
		}
		finally
		{
			// Runs on the early return as well as after errors.
			parser.close();
		}
	}
}
