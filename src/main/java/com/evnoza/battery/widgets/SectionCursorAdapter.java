/*
 * Maps list positions onto cursor rows plus inserted header rows, using the rows list that
 * buildRows fills from the constructor and from swapCursor. Each adapter method first asks
 * isGroup, then either handles the header itself or passes the mapped cursor position to
 * CursorAdapter. Subclasses supply the item views through CursorAdapter and may change the header
 * text or react to the header's clear button.
 */
package com.evnoza.battery.widgets;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoza.battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a header row before each run of cursor rows that share the value of groupColumn. The rows
 * keep the cursor's order; headers are not enabled and carry a clear button (R.id.clear).
 */
public abstract class SectionCursorAdapter extends CursorAdapter {
	private int groupLayout;
	private int groupTitleId;
	private int groupColumn;
	
	/**
	 * One entry per list position: the group's name for a header, else the cursor position.
	 */
	private List<Object> rows = new ArrayList<Object>();
	
	public SectionCursorAdapter(Context context, Cursor cursor, int groupLayout, int groupTitleId, int groupColumn) {
		super(context, cursor, 0);
		this.groupLayout = groupLayout;
		this.groupTitleId = groupTitleId;
		this.groupColumn = groupColumn;
		buildRows(cursor);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	protected String getGroupCustomFormat(String group) {
		return group;
	}
	
	protected void onGroupClearClicked(String group) {
	}
	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Rows are rebuilt before the new cursor is handed on, so counts and positions match it; a
		// new cursor has to come through here.
		buildRows(newCursor);
		return super.swapCursor(newCursor);
	}
	
	private void buildRows(Cursor cursor) {
		rows.clear();
		String last = null;
		
		// A null cursor leaves rows empty; the loop also ends at the first position that
		// moveToPosition rejects.
		for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
			// String.valueOf turns a null group into the header "null". Groups A, A, B give rows
			// ["A", 0, 1, "B", 2]: five positions, with headers at 0 and 3. A value that comes
			// back after another run gets a second header.
			String group = String.valueOf(cursor.getString(groupColumn));
			if (!group.equals(last)) {
				rows.add(group);
				last = group;
			}
			rows.add(i);
		}
	}
	
	private boolean isGroup(int position) {
		return rows.get(position) instanceof String;
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}
	
	@Override
	public Object getItem(int position) {
		return isGroup(position) ? rows.get(position) : super.getItem((Integer) rows.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		// Headers report id -1 because they have no cursor row.
		return isGroup(position) ? -1 : super.getItemId((Integer) rows.get(position));
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return isGroup(position) ? 1 : 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !isGroup(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isGroup(position)) {
			return super.getView((Integer) rows.get(position), convertView, parent);
		}
		
		final String group = (String) rows.get(position);
		// Headers are view type 1, so a recycled view passed here comes from a header.
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(groupLayout, parent, false);
		
		((TextView) view.findViewById(groupTitleId)).setText(getGroupCustomFormat(group));
		// The listener is set on each bind so that it captures the group now shown in a recycled
		// view.
		view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGroupClearClicked(group);
			}
		});
		
		return view;
	}
}
