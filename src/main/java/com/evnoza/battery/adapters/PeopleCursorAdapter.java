/*
 * Binds one row per person, showing the name and two icons: one to compose a text, one to dial.
 * Views and click listeners are created once in newView. bindView refreshes the person id held in
 * the row's ViewHolder, so a recycled row acts on the person it currently shows. Each click looks
 * up that person's active numbers, then either starts the action directly or shows a list to pick
 * from. Actions are started through the adapter's context, which is cast to MainActivity.
 */
package com.evnoza.battery.adapters;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoza.battery.R;
import com.evnoza.battery.activities.MainActivity;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.mms.ui.ComposeMessageActivity;

public class PeopleCursorAdapter extends CursorAdapter {
	/**
	 * Must be a MainActivity, because both click handlers cast it to one to start activities.
	 */
	Context context;

	public PeopleCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Depends on newView having stored the holder as the view's tag.
		ViewHolder holder = (ViewHolder)view.getTag();
		
		// Get the column indices
		int idIndex = cursor.getColumnIndex("_id");
		int nameIndex = cursor.getColumnIndex("name");
		int numberIndex = cursor.getColumnIndex("number");
		
		// Grab the values
		holder.id = cursor.getLong(idIndex);
		holder.number = cursor.getString(numberIndex);
		
		holder.text1.setText(cursor.getString(nameIndex));
	}
	
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_person, parent, false);
		
		// Set up the view holder
		final ViewHolder holder = new ViewHolder();
		holder.text1 = (TextView)view.findViewById(R.id.text1);
		holder.button1 = (ImageView)view.findViewById(R.id.button1);
		holder.button2 = (ImageView)view.findViewById(R.id.button2);
		
		// Set the on-click listeners
		holder.button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickTextIcon(holder.id, holder.number);
			}
		});
		
		holder.button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCallIcon(holder.id, holder.number);
			}
		});
		
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Looks up the person's active numbers on each click. More than one opens a chooser, exactly
	 * one dials it at once, and none does nothing.
	 */
	private void onClickCallIcon(long id, String number) {
		ContentResolver resolver = context.getContentResolver();
		Cursor numberCursor = resolver.query(HiddenData.Tables.Numbers.CONTENT_URI, new String[] { "value" }, "person = ? AND active = 1", new String[] { Long.toString(id) }, null);
		
		// Sized from the row count so the loop fills each slot once.
		final String[] items = new String[numberCursor.getCount()];
		int i = 0;
		while (numberCursor.moveToNext()) {
			items[i] = numberCursor.getString(0);
			i++;
		}
		numberCursor.close();
		
		if (items.length > 1) {
			new AlertDialog.Builder(context)
				.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent callAction = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + items[which]));  
						
						MainActivity activity = (MainActivity)context;
						activity.setAllowKill(false);
						activity.startActivity(callAction);
						
						dialog.dismiss();
					}
				})
				.create()
				.show();
		}
		else if (items.length > 0) {
			Intent callAction = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (items.length > 0 ? items[0] : "")));  
			
			MainActivity activity = (MainActivity)context;
			activity.setAllowKill(false);
			activity.startActivity(callAction);
		}
	}
	
	/**
	 * Follows the same lookup as the call handler. With zero numbers it still opens the compose
	 * screen, with an empty "sms:" recipient.
	 */
	private void onClickTextIcon(long id, String number) {
		ContentResolver resolver = context.getContentResolver();
		Cursor numberCursor = resolver.query(HiddenData.Tables.Numbers.CONTENT_URI, new String[] { "value" }, "person = ? AND active = 1", new String[] { Long.toString(id) }, null);
		
		final String[] items = new String[numberCursor.getCount()];
		int i = 0;
		while (numberCursor.moveToNext()) {
			items[i] = numberCursor.getString(0);
			i++;
		}
		numberCursor.close();
		
		if (items.length > 1) {
			new AlertDialog.Builder(context)
				.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the app's own compose screen, passing the chosen number as an sms:
						// URI.
						Intent composeAction = new Intent(context, ComposeMessageActivity.class).setData(Uri.parse("sms:" + items[which]));

						MainActivity activity = (MainActivity)context;
						activity.setAllowKill(false);
						activity.startActivity(composeAction);
						dialog.dismiss();
					}
				})
				.create()
				.show();
		}
		else {
			Intent composeAction = new Intent(context, ComposeMessageActivity.class).setData(Uri.parse("sms:" + (items.length > 0 ? items[0] : "")));
			
			MainActivity activity = (MainActivity)context;
			activity.setAllowKill(false);
			activity.startActivity(composeAction);
		}
	}
	
	/**
	 * Caches the row's views so bindView skips findViewById, and carries the row's id and number
	 * for the click listeners.
	 */
	class ViewHolder {
		TextView text1;
		ImageView button1;
		ImageView button2;
		long id;
		String number;
	}
}
