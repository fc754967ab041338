package com.evnoza.battery.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;
import com.evnoza.battery.helpers.ContactsHelper;
import com.evnoza.battery.helpers.FlurryHelper;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.utilities.StringUtils;

/**
 * Adds a hidden person, or edits the one of the "id" argument: the people row and the person's
 * one numbers row.
 */
public class PersonFragment extends Fragment {
	private long id = -1;
	private TextView name;
	private TextView number;
	private TextView notification;
	private CheckBox hideTexts;
	private CheckBox hideCalls;
	private CheckBox showNotification;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person, container, false);
		AppTheme.apply(view);
		
		name = (TextView) view.findViewById(R.id.name);
		number = (TextView) view.findViewById(R.id.number);
		notification = (TextView) view.findViewById(R.id.notification);
		hideTexts = (CheckBox) view.findViewById(R.id.hide_texts);
		hideCalls = (CheckBox) view.findViewById(R.id.hide_calls);
		showNotification = (CheckBox) view.findViewById(R.id.show_notification);
		
		if (getArguments() != null) {
			id = getArguments().getLong("id", -1);
			load();
		} else {
			view.findViewById(R.id.delete).setVisibility(View.GONE);
		}
		
		view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentResolver resolver = getActivity().getContentResolver();
				resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE, id), null, null);
				resolver.delete(HiddenData.Tables.Numbers.CONTENT_URI, "person = ?", new String[] { Long.toString(id) });
				FlurryHelper.logPersonDeleted();
				getFragmentManager().popBackStack();
			}
		});
		
		return view;
	}
	
	private void load() {
		ContentResolver resolver = getActivity().getContentResolver();
		Cursor cursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE, id), null, null, null, null);
		if (cursor.moveToFirst()) {
			name.setText(cursor.getString(cursor.getColumnIndex("name")));
			number.setText(cursor.getString(cursor.getColumnIndex("number")));
			showNotification.setChecked(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);
			notification.setText(cursor.getString(cursor.getColumnIndex("notification")));
		}
		cursor.close();
		
		cursor = resolver.query(HiddenData.Tables.Numbers.CONTENT_URI, new String[] { "hide_calls", "hide_texts" }, "person = ?", new String[] { Long.toString(id) }, null);
		if (cursor.moveToFirst()) {
			hideCalls.setChecked(cursor.getInt(0) == 1);
			hideTexts.setChecked(cursor.getInt(1) == 1);
		}
		cursor.close();
	}
	
	private void save() {
		String valueName = name.getText().toString().trim();
		String valueNumber = number.getText().toString().trim();
		
		if (StringUtils.isNullOrEmpty(valueName) || StringUtils.isNullOrEmpty(valueNumber)) {
			Toast.makeText(getActivity(), "Enter a name and a number.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ContentResolver resolver = getActivity().getContentResolver();
		
		ContentValues person = new ContentValues();
		person.put("name", valueName);
		person.put("number", valueNumber);
		person.put("number_raw", valueNumber.replaceAll("[^0-9+]", ""));
		person.put("show_notification", showNotification.isChecked() ? 1 : 0);
		person.put("notification", notification.getText().toString());
		
		ContentValues numbers = new ContentValues();
		numbers.put("value", valueNumber);
		numbers.put("normalized", ContactsHelper.getNormalizedNumber(getActivity(), valueNumber));
		numbers.put("active", 1);
		numbers.put("hide_calls", hideCalls.isChecked() ? 1 : 0);
		numbers.put("hide_texts", hideTexts.isChecked() ? 1 : 0);
		
		if (id == -1) {
			numbers.put("person", ContentUris.parseId(resolver.insert(HiddenData.Tables.People.CONTENT_URI, person)));
			resolver.insert(HiddenData.Tables.Numbers.CONTENT_URI, numbers);
			FlurryHelper.logPersonAdded();
		} else {
			resolver.update(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE, id), person, null, null);
			// The numbers row keeps its _id, which the calls refer to
			if (resolver.update(HiddenData.Tables.Numbers.CONTENT_URI, numbers, "person = ?", new String[] { Long.toString(id) }) == 0) {
				numbers.put("person", id);
				resolver.insert(HiddenData.Tables.Numbers.CONTENT_URI, numbers);
			}
			FlurryHelper.logPersonEdited();
		}
		
		getFragmentManager().popBackStack();
	}
}
