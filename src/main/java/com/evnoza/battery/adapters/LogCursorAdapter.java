/*
 * Lists call and message log rows under date headers. Each group key is a yyyy-MM-dd string, which
 * is turned into a relative label such as "Today". Clearing a group asks for confirmation, then
 * deletes that calendar day's MMS, SMS and log rows. The same date format is used both to read
 * group keys for labels and to get the start instant of the day being cleared.
 */
package com.evnoza.battery.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoza.battery.R;
import com.evnoza.battery.helpers.FlurryHelper;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.battery.widgets.SectionCursorAdapter;
import com.evnoza.providers.Telephony;
import com.evnoza.utilities.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogCursorAdapter extends SectionCursorAdapter {
	/**
	 * Has no time zone set, so it parses in the device's default zone. "yyyy-MM-dd" therefore
	 * becomes local midnight of that day.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	public LogCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor, R.layout.item_log_group, R.id.title, 1);
	}
	
	@Override
	protected String getGroupCustomFormat(String group) {
		String result = group;
		
		try {
			Date date = df.parse(group);
			
			Time startTime = new Time();
			startTime.set(date.getTime());
			// Using the zone offset returned by Time.set gives the local calendar day rather than
			// the UTC day.
			int startDay = Time.getJulianDay(date.getTime(), startTime.gmtoff);
			
			Time currentTime = new Time();
			currentTime.set(Calendar.getInstance().getTimeInMillis());
			int currentDay = Time.getJulianDay(Calendar.getInstance().getTimeInMillis(), currentTime.gmtoff);
			
			// For example, a group two days old gives days = 2 and falls through to the relative
			// span string, such as "2 days ago". A future date gives a negative value and takes
			// that branch too.
			int days = currentDay - startDay;
			if (days == 0) {
				result = "Today";
			}
			else if (days == 1) {
				result = "Yesterday";
			}
			else {
				result = (String)DateUtils.getRelativeTimeSpanString(date.getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
			}
		} 
		catch (ParseException e) {}
		
		return result;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflates with no parent, so no layout params from the list are applied to the row's
		// root.
		return LayoutInflater.from(context).inflate(R.layout.item_log_entry, null);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Get the widgets
		ImageView icon = (ImageView)view.findViewById(R.id.icon);
		TextView from = (TextView)view.findViewById(R.id.from);
		TextView time = (TextView)view.findViewById(R.id.time);
		TextView message = (TextView)view.findViewById(R.id.message);
		
		// Set the icon
		String mode = cursor.getString(4);
		// Column 4 holds the entry mode. Calls get the call icon; text, mms and sms share the text
		// icon.
		if (mode.equals("call")) {
			icon.setImageResource(R.drawable.ic_call);
		}
		else if (StringUtils.equalsAny(mode, "text", "mms", "sms")) {
			icon.setImageResource(R.drawable.ic_text);
		}
		
		// Get the from value
    	String number = cursor.getString(3);
        
        // Get the date
        long date = cursor.getLong(cursor.getColumnIndex("timestamp"));
		
		from.setText(number);
		// Shows only the time of day, lowercased, so "3:05 PM" becomes "3:05 pm".
		time.setText(DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME).toLowerCase(Locale.US));
		
		int messageIndex = cursor.getColumnIndex("message");
		// A SQL null and an empty or null string both show "no subject".
		if (cursor.isNull(messageIndex)) {
			message.setText("no subject");
		}
		else {
			String msg = cursor.getString(messageIndex);
			if (StringUtils.isNullOrEmpty(msg)) msg = "no subject";
			message.setText(msg);
		}
	}
	
	class EntryViewHolder {
		
	}
	
	@Override
	protected void onGroupClearClicked(String group) {
		try {
			// The parsed local midnight marks the start of the range to delete. If parsing fails,
			// no dialog appears.
			final Date date = df.parse(group);
			
			new AlertDialog.Builder(getContext())
				.setTitle("Clear Confirmation")
				.setMessage( "Are you sure you want to clear the log for " 
							+ DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_NUMERIC_DATE)
							+ "?"
							+ "\nMessages and call entries will be PERMANENTLY removed!")
				.setPositiveButton(R.string.label_delete_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// MMS dates are compared in seconds, so both bounds are divided by 1000.
						// SMS and log timestamps use milliseconds. With midnight M, the SMS range
						// is [M, M + 86399999], and BETWEEN includes both ends.
						FlurryHelper.logLogsCleared("day");
						ContentResolver resolver = getContext().getContentResolver();
						
						// Clear MMS messages
						resolver.delete(	Telephony.Mms.CONTENT_URI, 
										"date BETWEEN ? AND ?", 
										new String[] { 
										Long.toString(date.getTime() / 1000), 
										Long.toString((date.getTime() + DateUtils.DAY_IN_MILLIS - 1) / 1000) });
						
						// Clear SMS messages
						resolver.delete(	Telephony.Sms.CONTENT_URI, 
										"date BETWEEN ? AND ?", 
										new String[] { 
										Long.toString(date.getTime()), 
										Long.toString(date.getTime() + DateUtils.DAY_IN_MILLIS - 1) });
						
						// Clear call logs
						resolver.delete(	HiddenData.Views.Logs.CONTENT_URI, 
										"timestamp BETWEEN ? AND ?", 
										new String[] { 
										Long.toString(date.getTime()), 
										Long.toString(date.getTime() + DateUtils.DAY_IN_MILLIS - 1) });
					}
				})
				.setNegativeButton(R.string.label_delete_no, null)
				.show();
		}
		catch (ParseException e) {
			
		}
	}
}
