package com.evnoza.battery.providers;

import android.net.Uri;

/**
 * The contract of HiddenDataProvider. CONTENT_URI/<id> and CONTENT_ID_URI_BASE/<id> both name one
 * row; every change is announced on the root CONTENT_URI.
 */
public final class HiddenData
{
	public static final String AUTHORITY = "com.evnoza.battery.providers.hiddendata";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	private HiddenData() { }
	
	public static final class Tables
	{
		public static final class Files
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "files");
			public static final Uri CONTENT_ID_URI_BASE = Uri.withAppendedPath(HiddenData.CONTENT_URI, "files/");
		}
		
		public static final class Paths
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "paths");
			public static final Uri CONTENT_ID_URI_BASE = Uri.withAppendedPath(HiddenData.CONTENT_URI, "paths/");
		}
		
		public static final class People
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "people");
			public static final Uri CONTENT_ID_URI_BASE = Uri.withAppendedPath(HiddenData.CONTENT_URI, "people/");
		}
		
		public static final class Numbers
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "numbers");
			public static final Uri CONTENT_ID_URI_BASE = Uri.withAppendedPath(HiddenData.CONTENT_URI, "numbers/");
		}
		
		public static final class Texts
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "texts");
			public static final Uri CONTENT_ID_URI_BASE = Uri.withAppendedPath(HiddenData.CONTENT_URI, "texts/");
		}
		
		public static final class Calls
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "calls");
			public static final Uri CONTENT_ID_URI_BASE = Uri.withAppendedPath(HiddenData.CONTENT_URI, "calls/");
		}
	}
	
	public static final class Views
	{
		/**
		 * Folders (type 1) and files (type 2) with _id, type, name, parent and item_type.
		 */
		public static final class FS
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "fs");
		}
		
		/**
		 * _id, day, person_id, name, type, entry_id, number, timestamp, message: newest first.
		 */
		public static final class Logs
		{
			public static final Uri CONTENT_URI = Uri.withAppendedPath(HiddenData.CONTENT_URI, "logs");
		}
	}
}
