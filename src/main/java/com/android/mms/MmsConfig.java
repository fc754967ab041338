package com.android.mms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

public class MmsConfig
{
	/**
	 * From API 19 only the default SMS app may write SMS; before that every app may.
	 */
	@SuppressLint("NewApi")
	public static boolean isSmsEnabled(Context context)
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
	}
}
