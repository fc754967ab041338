package com.evnoza.providers;

import android.net.Uri;

/**
 * The contract of the app's own SMS and MMS store, TelephonyProvider. It is not the system's.
 */
public final class Telephony
{
	public static final String AUTHORITY = "com.evnoza.providers.telephony";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	private Telephony() { }
	
	/**
	 * _id, address, body, date (ms), type (1 received, 2 sent), read.
	 */
	public static final class Sms
	{
		public static final Uri CONTENT_URI = Uri.withAppendedPath(Telephony.CONTENT_URI, "sms");
	}
	
	/**
	 * _id, address, sub, date (seconds), read.
	 */
	public static final class Mms
	{
		public static final Uri CONTENT_URI = Uri.withAppendedPath(Telephony.CONTENT_URI, "mms");
	}
}
